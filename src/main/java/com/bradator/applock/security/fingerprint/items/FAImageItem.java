package com.bradator.applock.security.fingerprint.items;

/**
 * Gallery entry paired with a checked flag for selection lists. The one-argument constructor
 * starts unchecked.
 */
public class FAImageItem {
    private FAGallery FAGallery;
    private boolean isChecked;

    public FAImageItem(FAGallery FAGallery, boolean isChecked) {
        this.isChecked = isChecked;
        this.FAGallery = FAGallery;
    }

    public FAImageItem(FAGallery FAGallery) {
        this.FAGallery = FAGallery;
        this.isChecked = false;
    }

    public FAGallery getGallery() {
        return FAGallery;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Toggles the flag. disableStatus always clears it.
     */
    public void changeStatus() {
        isChecked = !isChecked;
    }

    public void disableStatus() {
        isChecked = false;
    }

}
