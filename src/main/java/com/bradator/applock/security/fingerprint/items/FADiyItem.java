/*
 * Pairs an image path with a selection flag that the UI can set or toggle, and carries both
 * through a Parcel as a string followed by one byte.
 */
package com.bradator.applock.security.fingerprint.items;

import android.os.Parcel;
import android.os.Parcelable;

public class FADiyItem implements Parcelable {
    private String path;
    private boolean isSelected;

    /**
     * New items start unselected.
     */
    public FADiyItem(String path) {
        this.path = path;
        isSelected = false;
    }

    public FADiyItem(String path, boolean isSelected) {
        this.path = path;
        this.isSelected = isSelected;
    }

    /**
     * Flips the flag, so two calls leave it where it started.
     */
    public void changeChecked() {
        this.isSelected = !this.isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Reads the path and then the flag byte, matching writeToParcel; any nonzero byte counts as
     * selected.
     */
    protected FADiyItem(Parcel in) {
        path = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<FADiyItem> CREATOR = new Creator<FADiyItem>() {
        @Override
        public FADiyItem createFromParcel(Parcel in) {
            return new FADiyItem(in);
        }

        @Override
        public FADiyItem[] newArray(int size) {
            return new FADiyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
