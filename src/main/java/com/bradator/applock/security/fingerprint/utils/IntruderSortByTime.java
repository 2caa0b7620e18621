/*
 * Orders intruder items by the date of each item's gallery entry, ascending, so the smallest
 * getDate comes first; GallerySortByTime sorts the opposite way.
 */
package com.bradator.applock.security.fingerprint.utils;

import com.bradator.applock.security.fingerprint.items.FAIntruderItem;

import java.util.Comparator;

public class IntruderSortByTime implements Comparator<FAIntruderItem> {

    @Override
    public int compare(FAIntruderItem intruderItemLeft, FAIntruderItem intruderItemRight) {
        return Long.compare(intruderItemLeft.getGallery().getDate(), intruderItemRight.getGallery().getDate());
    }

}
