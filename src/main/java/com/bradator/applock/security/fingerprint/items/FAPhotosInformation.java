/*
 * Plain holder that pairs a folder string with the list of selectable image items in it; both
 * fields can be changed through setters.
 */
package com.bradator.applock.security.fingerprint.items;

import java.util.ArrayList;
import java.util.List;

public class FAPhotosInformation {
    private String strFolder;
    private List<FADiyItem> allImagePath;

    /**
     * Leaves both fields null until the setters run.
     */
    public FAPhotosInformation() {

    }

    /**
     * Asks for an ArrayList, while setAllImagePath accepts any List.
     */
    public FAPhotosInformation(String strFolder, ArrayList<FADiyItem> allImagePath) {
        this.strFolder = strFolder;
        this.allImagePath = allImagePath;
    }

    public String getStrFolder() {
        return strFolder;
    }

    public void setStrFolder(String strFolder) {
        this.strFolder = strFolder;
    }

    public List<FADiyItem> getAllImagePath() {
        return allImagePath;
    }

    public void setAllImagePath(List<FADiyItem> allImagePath) {
        this.allImagePath = allImagePath;
    }

}
