/*
 * Callbacks marking the start of a load and delivering the list of FAIntruderItem entries at its
 * end.
 */
package com.bradator.applock.security.fingerprint.interfaces;

import com.bradator.applock.security.fingerprint.items.FAIntruderItem;

import java.util.List;

public interface FAILoadIntruderListener {

    public void startLoadGallery();

    public void finishLoadGallery(List<FAIntruderItem> list);
}
