/*
 * Callback that receives the clicked view and its FAItemApp on a lock click.
 */
package com.bradator.applock.security.fingerprint.interfaces;

import android.view.View;

import com.bradator.applock.security.fingerprint.items.FAItemApp;

public interface FAIClickListener {
    void onLockClicked(View view, FAItemApp app);
}
