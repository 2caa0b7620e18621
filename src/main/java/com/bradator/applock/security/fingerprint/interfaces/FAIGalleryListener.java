/*
 * Callbacks marking a transfer's start and its end with the FAGallery list.
 */
package com.bradator.applock.security.fingerprint.interfaces;

import com.bradator.applock.security.fingerprint.items.FAGallery;

import java.util.List;

public interface FAIGalleryListener {
    void startTransfer();
    void endTransfer(List<FAGallery> galleryGroup);
}
