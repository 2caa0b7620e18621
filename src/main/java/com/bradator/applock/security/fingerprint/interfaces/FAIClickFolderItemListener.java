/*
 * Callback that receives a list of path strings from a click.
 */
package com.bradator.applock.security.fingerprint.interfaces;

import java.util.List;

public interface FAIClickFolderItemListener {
    void onClick(List<String> paths);
}
