/*
 * Callback that receives the clicked gallery folder's position.
 */
package com.bradator.applock.security.fingerprint.interfaces;

public interface FAIGalleryFolderItemClickListener {
    void onItemClick(int position);
}
