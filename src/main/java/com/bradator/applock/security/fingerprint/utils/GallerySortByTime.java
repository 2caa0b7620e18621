/*
 * Orders gallery items newest first: the arguments to Long.compare are swapped, so a larger
 * getDate value sorts earlier.
 */
package com.bradator.applock.security.fingerprint.utils;

import com.bradator.applock.security.fingerprint.items.FAGallery;

import java.util.Comparator;

public class GallerySortByTime implements Comparator<FAGallery> {
    @Override
    public int compare(FAGallery fagallery1, FAGallery fagallery2) {
        return Long.compare(fagallery2.getDate(), fagallery1.getDate());
    }
}
