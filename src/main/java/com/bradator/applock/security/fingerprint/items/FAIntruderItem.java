package com.bradator.applock.security.fingerprint.items;

/**
 * Holds a gallery entry with a checked flag, which is unchecked unless the two-argument
 * constructor sets it.
 */
public class FAIntruderItem {
    private FAGallery FAGallery;
    private boolean isChecked;

    public FAIntruderItem(FAGallery FAGallery) {
        this.FAGallery = FAGallery;
        this.isChecked = false;
    }

    public FAIntruderItem(FAGallery FAGallery, boolean isChecked) {
        this.FAGallery = FAGallery;
        this.isChecked = isChecked;
    }

    public FAGallery getGallery() {
        return FAGallery;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void changeStateChecked() {
        isChecked = !isChecked;
    }

    public void disableChecked() {
        isChecked = false;
    }
}
