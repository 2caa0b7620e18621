/*
 * Callback that receives the clicked photo's position.
 */
package com.bradator.applock.security.fingerprint.interfaces;

public interface FAIClickItemPhotoListener {
    void click(int position);
}
