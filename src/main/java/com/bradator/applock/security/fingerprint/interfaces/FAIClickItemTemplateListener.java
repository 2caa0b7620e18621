/*
 * Callback that receives the clicked template's adapter position.
 */
package com.bradator.applock.security.fingerprint.interfaces;

public interface FAIClickItemTemplateListener {
    void itemClicked(int position);
}
