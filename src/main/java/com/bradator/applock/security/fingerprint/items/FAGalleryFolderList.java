/*
 * Groups a flat list of media entries by folder name into a map, then answers lookups by name, by
 * index into the folder names, or for the whole list. The grouping is built once in the
 * constructor, and nothing afterwards adds to it.
 */
package com.bradator.applock.security.fingerprint.items;

import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAGalleryFolderList {
    private List<FAGallery> mFAGalleryList;
    private HashMap<String, List<FAGallery>> galleryFolder = new HashMap<>();

    public FAGalleryFolderList() {
    }

    /**
     * Appends each entry to its folder's list, creating that list the first time the folder
     * appears; entries keep their input order within a folder, and a null folder name is a valid
     * HashMap key.
     */
    public FAGalleryFolderList(List<FAGallery> allFAGalleryList) {
        this.mFAGalleryList = allFAGalleryList;

        for (FAGallery item : allFAGalleryList) {
            List<FAGallery> galleryList = galleryFolder.get(item.getFolderName());
            if (galleryList == null) {
                galleryList = new ArrayList<>();
            }
            galleryList.add(item);
            galleryFolder.put(item.getFolderName(), galleryList);
        }
    }

    /**
     * Key order follows HashMap iteration, not insertion order, so an index means something only
     * against this same list order.
     */
    public List<String> getFolderNameList() {
        if (galleryFolder == null)
            return null;
        return new ArrayList<>(galleryFolder.keySet());
    }

    public List<FAGallery> getGalleryFolderList(String folderName) {
        if (galleryFolder == null)
            return null;
        return galleryFolder.get(folderName);
    }

    public List<FAGallery> getGalleryFolderList(int pos) {
        List<String> folderNameList = getFolderNameList();
        if (folderNameList == null || folderNameList.isEmpty())
            return null;

        try {
            // A negative or too-large index throws here and is logged, and the method then returns
            // null.
            String folderName = folderNameList.get(pos);
            if (galleryFolder == null)
                return null;
            return galleryFolder.get(folderName);
        } catch (IndexOutOfBoundsException e) {
            MyLogs.e("#getGalleryFolderList: IndexOutOfBoundsException = " + e.getMessage());
        }
        return null;
    }

    public List<FAGallery> getAllGalleryFolderList() {
        if (mFAGalleryList == null)
            return null;
        return new ArrayList<>(mFAGalleryList);
    }

    public int getSizeGalleryFolder() {
        if (galleryFolder == null)
            return 0;
        else
            return galleryFolder.size();
    }
}
