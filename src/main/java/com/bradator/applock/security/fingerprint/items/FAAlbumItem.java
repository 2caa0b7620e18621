/*
 * Holds one album for display: its list of media entries, a title, a thumbnail path and whether
 * that thumbnail is a video. It carries these through a Parcel so it can pass between Android
 * components. The Parcel constructor and writeToParcel must read and write the same four values in
 * the same order.
 */
package com.bradator.applock.security.fingerprint.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FAAlbumItem implements Parcelable {
    private List<FAGallery> galleryList;
    private String albumTitle;
    private String pathThumb;
    private boolean isVideoThumb;

    private static final int DEFAULT_S = 0;
    private static final int DEFAULT_INDEX = 0;


    public FAAlbumItem(List<FAGallery> list_image, String albumTitle, String pathThumb, boolean isVideoThumb) {
        galleryList = list_image;
        this.albumTitle = albumTitle;
        this.pathThumb = pathThumb;
        this.isVideoThumb = isVideoThumb;
    }

    /**
     * Rebuilds an album from a Parcel by reading fields in exactly the order writeToParcel writes
     * them, so reordering either side shifts every later value.
     */
    protected FAAlbumItem(Parcel in) {
        galleryList = in.createTypedArrayList(FAGallery.CREATOR);
        albumTitle = in.readString();
        pathThumb = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isVideoThumb = in.readByte() != 0;
    }

    public static final Creator<FAAlbumItem> CREATOR = new Creator<FAAlbumItem>() {
        @Override
        public FAAlbumItem createFromParcel(Parcel in) {
            return new FAAlbumItem(in);
        }

        @Override
        public FAAlbumItem[] newArray(int size) {
            return new FAAlbumItem[size];
        }
    };

    public void setGalleryList(List<FAGallery> galleryList) {
        this.galleryList = galleryList;
    }

    public List<FAGallery> getGalleryList() {
        return galleryList;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getPathThumb() {
        return pathThumb;
    }

    public boolean isVideoThumb() {
        return isVideoThumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(galleryList);
        dest.writeString(albumTitle);
        dest.writeString(pathThumb);
        dest.writeByte((byte) (isVideoThumb ? 1 : 0));
    }
}
