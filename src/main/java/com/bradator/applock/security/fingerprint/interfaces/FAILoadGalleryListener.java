/*
 * Callbacks marking the start of a gallery load and delivering the resulting folder list.
 */
package com.bradator.applock.security.fingerprint.interfaces;

import com.bradator.applock.security.fingerprint.items.FAGalleryFolderList;

public interface FAILoadGalleryListener {

    public void startLoadGallery();

    public void finishLoadGallery(FAGalleryFolderList folderList);
}
