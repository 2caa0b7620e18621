/*
 * Callbacks marking the start and end of a gallery removal transfer.
 */
package com.bradator.applock.security.fingerprint.interfaces;

public interface FAIGalleryRemovedListener {
    void startTransfer();
    void endTransfer();
}
