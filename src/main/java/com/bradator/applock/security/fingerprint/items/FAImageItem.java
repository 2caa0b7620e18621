/*
 * Wraps a media entry with a checked flag for selection lists; the flag starts false unless given
 * and can be set, toggled or cleared.
 */
package com.bradator.applock.security.fingerprint.items;

public class FAImageItem {
    private FAGallery gallery;
    private boolean isChecked;

    public FAImageItem(FAGallery gallery, boolean isChecked) {
        this.isChecked = isChecked;
        this.gallery = gallery;
    }

    public FAImageItem(FAGallery gallery) {
        this.gallery = gallery;
        this.isChecked = false;
    }

    public FAGallery getGallery() {
        return gallery;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Toggles the flag, whereas disableStatus always clears it.
     */
    public void changeStatus() {
        isChecked = !isChecked;
    }

    public void disableStatus() {
        isChecked = false;
    }

}
