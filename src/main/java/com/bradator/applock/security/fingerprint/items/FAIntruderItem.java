/*
 * Wraps a media entry with a checked flag that starts false unless given; after construction it
 * can only be toggled or cleared, since there is no setter.
 */
package com.bradator.applock.security.fingerprint.items;

public class FAIntruderItem {
    private FAGallery gallery;
    private boolean isChecked;

    public FAIntruderItem(FAGallery gallery) {
        this.gallery = gallery;
        this.isChecked = false;
    }

    public FAIntruderItem(FAGallery gallery, boolean isChecked) {
        this.gallery = gallery;
        this.isChecked = isChecked;
    }

    public FAGallery getGallery() {
        return gallery;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Each call inverts the flag.
     */
    public void changeStateChecked() {
        isChecked = !isChecked;
    }

    public void disableChecked() {
        isChecked = false;
    }
}
