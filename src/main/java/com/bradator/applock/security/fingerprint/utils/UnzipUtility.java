/*
 * Extracts a zip archive into a destination folder by streaming each entry from a ZipInputStream:
 * folder entries become directories, and file entries are copied out by extractFile.
 */
package com.bradator.applock.security.fingerprint.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtility {

    private static final int BUFFER_SIZE = 4096;

    public void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);

        // mkdir creates only the last folder of the path; folders needed by entries are made later
        // with mkdirs.
        if (!destDir.exists()) destDir.mkdir();

        // entries must resolve inside the destination directory itself
        String canonicalDest = destDir.getCanonicalPath() + File.separator;

        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));

        ZipEntry entry;

        while ((entry = zipIn.getNextEntry()) != null) {
            String filePath = destDirectory + File.separator + entry.getName();

            if (!entry.isDirectory()) {
                // Any entry whose canonical path falls outside the destination is skipped without
                // error; the trailing separator on canonicalDest keeps a sibling such as "out2"
                // from passing as inside "out".
                if (new File(destDirectory, entry.getName()).getCanonicalPath().startsWith(canonicalDest)) {
                    extractFile(zipIn, filePath);
                }
            } else {
                if (new File(destDirectory, entry.getName()).getCanonicalPath().startsWith(canonicalDest)) {
                    File dir = new File(filePath);
                    // mkdirs, as a nested folder may come without entries for its parents.
                    dir.mkdirs();
                }
            }

            // Closing the entry moves the stream to the next entry.
            zipIn.closeEntry();
        }
        zipIn.close();
    }

    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        // A file's folder may have no entry of its own, so it is created here.
        new File(filePath).getParentFile().mkdirs();
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));

        byte[] bytes = new byte[BUFFER_SIZE];

        int read;

        // read returns -1 at the end of the current entry, not of the whole archive, so this loop
        // copies exactly one entry, at most 4096 bytes per read.
        while ((read = zipIn.read(bytes)) != -1) {
            bos.write(bytes, 0, read);
        }

        bos.close();
    }
}
