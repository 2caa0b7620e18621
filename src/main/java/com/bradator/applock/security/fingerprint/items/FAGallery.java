/*
 * Describes one media entry (names, path, folder, dimensions, size, date and a video flag) as a
 * value whose fields are set once by a constructor and only read afterwards. It can cross
 * component boundaries as a Parcel. Through equals and hashCode over all nine fields, it can serve
 * as a map key or be found in lists by value. FAGalleryFolderList groups these entries by
 * getFolderName.
 */
package com.bradator.applock.security.fingerprint.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public class FAGallery implements Parcelable {
    private String name;
    private String title;
    private String path;
    private String folderName;
    /**
     * Width, height and size are kept as strings, so no numeric checks or conversions happen here.
     */
    private String width;
    private String height;
    private String size;
    private long date;
    private boolean isVideo;

    public FAGallery(String name, String title, String path, String folderName, String width, String height, String size,
                     long date, boolean isVideo) {
        this.name = name;
        this.title = title;
        this.path = path;
        this.folderName = folderName;
        this.width = width;
        this.height = height;
        this.size = size;
        this.date = date;
        this.isVideo = isVideo;
    }

    /**
     * Reads the nine values in the order writeToParcel writes them: seven strings, then the long
     * date, then the video flag as a byte.
     */
    private FAGallery(Parcel in) {
        name = in.readString();
        title = in.readString();
        path = in.readString();
        folderName = in.readString();
        width = in.readString();
        height = in.readString();
        size = in.readString();
        date = in.readLong();
        isVideo = in.readByte() != 0;
    }

    public static final Creator<FAGallery> CREATOR = new Creator<FAGallery>() {
        @Override
        public FAGallery createFromParcel(Parcel in) {
            return new FAGallery(in);
        }

        @Override
        public FAGallery[] newArray(int size) {
            return new FAGallery[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getSize() {
        return size;
    }

    public long getDate() {
        return date;
    }

    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FAGallery that = (FAGallery) o;
        // Compares the two primitives first, then the seven strings with TextUtils.equals, which
        // treats two nulls as equal, so entries that lack the same fields still match.
        return date == that.date &&
                isVideo == that.isVideo &&
                TextUtils.equals(name, that.name) &&
                TextUtils.equals(title, that.title) &&
                TextUtils.equals(path, that.path) &&
                TextUtils.equals(folderName, that.folderName) &&
                TextUtils.equals(width, that.width) &&
                TextUtils.equals(height, that.height) &&
                TextUtils.equals(size, that.size);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, with date and isVideo boxed into the
        // array, so equal entries always produce equal hashes.
        return Arrays.hashCode(new Object[]{name, title, path, folderName, width, height, size, date, isVideo});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(folderName);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(size);
        dest.writeLong(date);
        dest.writeByte((byte) (isVideo ? 1 : 0));
    }
}
