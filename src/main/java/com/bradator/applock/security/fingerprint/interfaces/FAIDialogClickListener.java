/*
 * Callbacks for dialog buttons: overlay, auto-run intent, usage access and a generic button.
 */
package com.bradator.applock.security.fingerprint.interfaces;

import android.content.Intent;

public interface FAIDialogClickListener {
    void onRequestOverLay();

    void onButtonClicked();

    void onRequestAutoRun(Intent intent);

    void onRequestUsageAccess();
}
