/*
 * Manages a hidden folder tree under the public Downloads directory and moves files into and out
 * of it. moveFileToSecretFolder nests a file's full original path under the gallery subfolder, and
 * moveFileFromSecretFolder strips that prefix to put the file back. moveFileToGallery exports a
 * file into Pictures. Every move and copy goes through moveFile or copyFile, which stream the
 * bytes, create missing parent folders, ask the media scanner to index the result, and return null
 * on failure. Other helpers walk folder trees to list or size files, build theme folder paths,
 * read text files and share an image through the MediaStore.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bradator.applock.security.fingerprint.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * File names for theme images, with no folder part.
     */
    public static final String BACKGROUND_FILE = "background.png";

    public static final String PREVIEW_FILE = "preview.png";
    public static final String PASS_CODE_FOLDER = "passcode";

    /**
     * One image name per digit, 0 to 9.
     */
    public static final String PASS_CODE_NUM0 = "num0.png";
    public static final String PASS_CODE_NUM1 = "num1.png";
    public static final String PASS_CODE_NUM2 = "num2.png";
    public static final String PASS_CODE_NUM3 = "num3.png";
    public static final String PASS_CODE_NUM4 = "num4.png";
    public static final String PASS_CODE_NUM5 = "num5.png";
    public static final String PASS_CODE_NUM6 = "num6.png";
    public static final String PASS_CODE_NUM7 = "num7.png";
    public static final String PASS_CODE_NUM8 = "num8.png";
    public static final String PASS_CODE_NUM9 = "num9.png";

    public static final String PATTERN_FOLDER = "pattern";
    public static final String PATTERN_NORMAL_FILE = "pattern_normal.png";
    public static final String PATTERN_PRESS_FILE = "pattern_press.png";
    /**
     * A text file name rather than an image; getTextFromFile can read such a file back as trimmed
     * text.
     */
    public static final String PATTERN_COLOR_DRAW = "color.txt";

    public static final String DIY_FOLDER = "diy";

    private static final String SECRET_FOLDER_NAME = ".Secret Folder";
    private static final String UNKNOWN_FOLDER_VALUE = "Unknown Folder";
    public static final String SLASH_VALUE = "/";
    /**
     * Root of the hidden tree, Downloads/.Secret Folder, computed once when the class loads;
     * isSecretFile matches on SECRET_FOLDER_NAME.
     */
    private static final String SECRET_FOLDER_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + SLASH_VALUE + SECRET_FOLDER_NAME;
    private static final String SECRET_FOLDER_GALLERY_NAME = "Secret Folder";
    /**
     * Gallery, Intruder and DIY are sibling subfolders of the root; only the gallery path is the
     * prefix that moveFileFromSecretFolder strips.
     */
    private static final String SECRET_FOLDER_GALLERY_PATH = SECRET_FOLDER_PATH + SLASH_VALUE + SECRET_FOLDER_GALLERY_NAME;
    private static final String SECRET_FOLDER_INTRUDER = "Intruder";
    public static final String SECRET_FOLDER_INTRUDER_PATH = SECRET_FOLDER_PATH + SLASH_VALUE + SECRET_FOLDER_INTRUDER;
    private static final String SECRET_FOLDER_DIY = "DIY";
    public static final String SECRET_FOLDER_DIY_PATH = SECRET_FOLDER_PATH + SLASH_VALUE + SECRET_FOLDER_DIY;

    /**
     * Used as an offset: it selects the second-to-last segment in getFolderNameFromPath and the
     * text after the gallery prefix in moveFileFromSecretFolder.
     */
    private static final int DEFAULT_INDEX = 1;

    /**
     * Flattens a folder tree into its plain files by recursing into each subfolder, so directories
     * never appear in the result. Returns null when the argument is missing or is not a directory,
     * and an empty list when it has no entries or cannot be listed.
     */
    public static List<File> listFilesForFolder(File folder) {
        if (!folder.exists() || !folder.isDirectory()) {
            MyLogs.e("#listFilesForFolder: !folder.exists() || !folder.isDirectory()");
            return null;
        }
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            MyLogs.e("#listFilesForFolder: files == null || files.length == 0");
            return new ArrayList<>();
        }
        List<File> resultFiles = new ArrayList<>();
        for (File fileItem :
                files) {
            if (fileItem.isDirectory()) {
                resultFiles.addAll(listFilesForFolder(fileItem));
            } else {
                resultFiles.add(fileItem);
            }
        }
        return resultFiles;
    }

    /**
     * The label is a whole number from integer division. For example, 1,500,000 bytes gives 1464
     * Kb, which is at least 1024 and so becomes 1 Mb; anything under 1024 bytes shows 0 Kb.
     */
    public static String getFolderSizeLabel(File f) {
        long size = getFolderSize(f) / 1024; // Get size and convert bytes into Kb.
        if (size >= 1024)
            return size / 1024 + " Mb";
        else
            return size + " Kb";
    }

    /**
     * Judges only by the name's extension, never by the contents: "a.jpg" maps to image/jpeg and
     * returns true, while an unknown extension gives a null type and returns false.
     */
    public static boolean isImageFile(String path) {
        try {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("image");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A plain file contributes its length, and a directory adds up the sizes of all its entries,
     * recursing to any depth.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (!f.isDirectory()) {
            size = f.length();
        } else {
            File[] subFiles = f.listFiles();
            for (File file : subFiles) {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * Returns the parent folder's name. For example, "/a/b/c.jpg" splits into ["", "a", "b",
     * "c.jpg"], and index 4 - 1 - 1 = 2 gives "b"; a path with fewer than two segments gives
     * "Unknown Folder".
     */
    public static String getFolderNameFromPath(String path) {

        String[] pathItems = path.split(SLASH_VALUE);
        if (pathItems.length < 2) {
            return UNKNOWN_FOLDER_VALUE;
        }
        return pathItems[pathItems.length - DEFAULT_INDEX - DEFAULT_INDEX];
    }

    /**
     * The whole source path is nested under the gallery folder, so "/storage/x/a.jpg" becomes
     * "<gallery>/storage/x/a.jpg"; this keeps the original location recoverable. Returns the new
     * path, or null if the source is missing or the move fails.
     */
    public static String moveFileToSecretFolder(Context context, String path) {
        MyLogs.e("#moveFileToSecretFolder: path = " + path);
        File oldFile = new File(path);
        if (oldFile.exists()) {
            File newFile = new File(SECRET_FOLDER_GALLERY_PATH, path);
            return moveFile(context, oldFile, newFile);
        } else {
            MyLogs.e("#moveFileToSecretFolder: oldFile not exists");
        }
        return null;
    }

    /**
     * Copies rather than moves, so the source stays in place. The copy lands flat in the DIY
     * folder under its bare name, which means a later file with the same name overwrites it.
     */
    public static String moveFileToDIYFolder(Context context, String path) {
        MyLogs.e("#moveFileToDIYFolder: path = " + path);
        File oldFile = new File(path);
        if (oldFile.exists()) {
            MyLogs.e("#moveFileToDIYFolder: oldFile.getName() = " + oldFile.getName());
            File newFile = new File(SECRET_FOLDER_DIY_PATH, oldFile.getName());
            return copyFile(context, oldFile, newFile);
        } else {
            MyLogs.e("#moveFileToDIYFolder: oldFile not exists");
        }
        return null;
    }

    /**
     * Removes the DIY folder and everything in it; does nothing when the folder does not exist.
     */
    public static void deleteDIYFolder() {
        MyLogs.e("#deleteDIYFolder:");
        File file = new File(SECRET_FOLDER_DIY_PATH);
        if (file.exists()) {
            deleteFolder(file);
        }
    }

    /**
     * Reverses moveFileToSecretFolder. Splitting the absolute path on the gallery prefix leaves
     * the original path as element 1: "<gallery>/storage/x/a.jpg" yields "/storage/x/a.jpg", and
     * moveFile recreates that path's folders before writing.
     */
    public static String moveFileFromSecretFolder(Context context, String path) {
        MyLogs.e("#moveFileToSecretFolder: path = " + path);
        File oldFile = new File(path);
        if (oldFile.exists()) {
            String[] listPath = oldFile.getAbsolutePath().split(SECRET_FOLDER_GALLERY_PATH);
            File newFile = new File(listPath[DEFAULT_INDEX]);
            return moveFile(context, oldFile, newFile);
        } else {
            MyLogs.e("#moveFileToSecretFolder: oldFile not exists");
        }
        return null;
    }

    /**
     * Exports into Pictures/<app name>, creating that folder if needed and returning null if it
     * cannot be made. ".jpg" is appended to the full name, so "abc" becomes "abc.jpg" and "b.png"
     * becomes "b.png.jpg".
     */
    public static String moveFileToGallery(Context context, String path) {
        MyLogs.e("#moveFileToGallery: path = " + path);
        File oldFile = new File(path);
        if (!oldFile.exists()) {
            MyLogs.e("#moveFileToGallery: oldFile not exists");
            return null;
        }
        File galleryFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getResources().getString(R.string.app_name));
        if (!galleryFolder.exists()) {
            if (!galleryFolder.mkdirs()) {
                return null;
            }
        }
        File newFile = new File(galleryFolder.getPath() + File.separator + oldFile.getName() + ".jpg");
        MyLogs.e("#moveFileToGallery: new file path = " + newFile.getPath());
        return moveFile(context, oldFile, newFile);
    }

    /**
     * Streams the bytes into the new file and deletes the source only after the copy finishes
     * without error. Any exception is logged and the method returns null.
     */
    private static String moveFile(Context context, File oldFile, File newFile) {
        try {
            // Opening a FileOutputStream fails when the parent folder is missing, so the folder is
            // created first.
            File directory = new File(newFile.getParent());
            if (!directory.exists()) {
                directory.mkdirs();
            }
            try (InputStream in = new FileInputStream(oldFile.getPath());
                 OutputStream out = new FileOutputStream(newFile.getPath())) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            // If the plain delete leaves the file in place, deleteImage tries again and, on
            // success, rescans the old path so the media store drops it.
            new File(oldFile.getPath()).delete();
            if (oldFile.exists()) {
                deleteImage(context, oldFile);
            }
            // Indexing the new path makes it visible to media-store queries; both callbacks are
            // empty.
            MediaScannerConnection.scanFile(context, new String[]{newFile.getPath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {

                }

                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });

            return newFile.getPath();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

        return null;
    }

    /**
     * Performs the same stream copy and rescan as moveFile but leaves the source in place. An
     * existing target is overwritten, and any exception returns null.
     */
    private static String copyFile(Context context, File oldFile, File newFile) {
        try {
            File directory = new File(newFile.getParent());
            if (!directory.exists()) {
                directory.mkdirs();
            }
            try (InputStream in = new FileInputStream(oldFile.getPath());
                 OutputStream out = new FileOutputStream(newFile.getPath())) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            MediaScannerConnection.scanFile(context, new String[]{newFile.getPath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {

                }

                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });

            return newFile.getPath();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

        return null;
    }

    /**
     * Depth-first: children are deleted before their folder, because a directory can only be
     * deleted when it is empty. The delete results are ignored.
     */
    private static void deleteFolder(File folder) {
        MyLogs.e("#deleteFolder: Remove folder exist path : " + folder.getPath());
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    deleteFolder(file);
                }
            }
        }

        folder.delete();
    }

    /**
     * Returns true only when the file existed and was deleted. Rescanning the now-missing path
     * lets the media store remove its entry.
     */
    public static boolean deleteImage(Context context, File file) {
        if (file.exists()) {
            if (file.delete()) {
                MyLogs.e("#deleteImage: Remove File exist path : " + file.getPath());
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        MyLogs.e("#onScanCompleted File = " + s);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Works like listFilesForFolder but also returns null when the folder cannot be listed.
     * Subfolders that yield null or nothing are skipped.
     */
    public static List<File> loadAllFileFromFolder(File folder) {
        if (!folder.exists()) {
            MyLogs.e("#loadAllFileFromSecretFolder: secretFolder.exists()");
            return null;
        }

        File[] fileList = folder.listFiles();
        if (fileList == null) {
            return null;
        }

        List<File> results = new ArrayList<>();
        for (File fileItem :
                fileList) {
            if (fileItem.isDirectory()) {
                List<File> subResults = loadAllFileFromFolder(fileItem);
                if (subResults == null || subResults.isEmpty()) {
                    continue;
                }
                results.addAll(subResults);
                continue;
            }

            results.add(fileItem);
        }

        return results;
    }

    /**
     * Returns every file under the gallery subfolder at any depth, or null when that folder does
     * not exist.
     */
    public static List<File> loadAllFileFromSecretFolder() {
        File secretFolder = new File(SECRET_FOLDER_GALLERY_PATH);
        return loadAllFileFromFolder(secretFolder);
    }

    /**
     * Matches the hidden root's name anywhere in the path, so files under the Intruder and DIY
     * subfolders count too; null or empty gives false.
     */
    public static boolean isSecretFile(String path) {
        return !TextUtils.isEmpty(path) && path.contains(SECRET_FOLDER_NAME);
    }

    /**
     * Integer division happens before widening to double, so 1536 bytes gives 1.0, not 1.5.
     */
    public static double getSizeFile(long length) {
        return length / 1024;
    }

    /**
     * Re-encodes the image as a JPEG at quality 100 into a new MediaStore entry and offers that
     * entry's URI in a share chooser. Any failure is printed and the share is dropped; the output
     * stream is closed in finally either way.
     */
    public static void sharePhoto(Context context, String path) {
        OutputStream output = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path,
                    new BitmapFactory.Options());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "LockApp Share Image");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            output = contentResolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(share, "LockApp Share Image"));
        } catch (Exception e) {
            System.err.println(e.toString());
        } finally {
            if (null != output) {
                try {
                    output.close();
                    output = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the lines with newlines and trims the ends, so a trailing newline disappears. An
     * unreadable file yields whatever was read before the error, and an empty string if opening
     * fails.
     */
    public static String getTextFromFile(String filePath) {
        File fl = new File(filePath);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader br = new BufferedReader(new FileReader(fl));
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }
        return sb.toString().trim();
    }

    /**
     * Returns the theme folder Downloads/Android/data/<package>/.theme/, ending in a slash so a
     * file name can be appended directly; a null context gives an empty string.
     */
    public static String pathBaseThemeDataURI(Context context) {
        if (context == null) {
            return "";
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Android/data/" + context.getPackageName() + "/.theme/";
    }

    /**
     * Returns the pattern subfolder of the same theme folder, with the same null-context rule.
     */
    public static String pathPatternThemeDataURI(Context context) {
        if (context == null) {
            return "";
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+ "/Android/data/" + context.getPackageName() + "/.theme/pattern/";
    }

    /**
     * Returns the passcode subfolder of the same theme folder, with the same null-context rule.
     */
    public static String pathPassCodeThemeDataURI(Context context) {
        if (context == null) {
            return "";
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Android/data/" + context.getPackageName() + "/.theme/passcode/";
    }

}
