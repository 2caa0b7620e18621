/*
 * Checks and requests storage-related runtime permissions, choosing by Android version:
 * WRITE_EXTERNAL_STORAGE on 6.0 to 9, nothing on 10 to 12, and READ_MEDIA_IMAGES or
 * READ_MEDIA_VIDEO on 13 and later. Requests run asynchronously with
 * REQUEST_WRITE_EXTERNAL_STORAGE_CODE, so the user's answer arrives later through the
 * permission-result callback of the activity or fragment that asked. The check-and-request methods
 * return true when access is already usable and false when they had to ask, in which case the
 * answer is still pending.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Request code sent with every request in this class; match it in the result callback to
     * recognise these answers.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_CODE = 121;

    /**
     * Returns true below 6.0, where permissions are granted at install, and on 10 to 12 without
     * any check. On 13 and later either media permission is enough; on 6.0 to 9 write permission
     * is required. A null activity gives false.
     */
    public static boolean isWriteExternalStoragePermissionAllow(Activity activity) {
        MyLogs.e("#isWriteExternalStoragePermissionAllow");
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ -> scoped storage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean hasImages = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                boolean hasVideo = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                return hasImages || hasVideo;
            }
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only for what is missing and returns before the user answers; on 10 to 12 and below 6.0
     * it asks for nothing. On 13 and later each media permission not yet granted is added, and no
     * dialog appears when both are already held.
     */
    public static void requestWriteExternalStoragePermission(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+: request read permissions for media
            List<String> perms = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
            if (!perms.isEmpty()) {
                ActivityCompat.requestPermissions(activity, perms.toArray(new String[0]), PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 6.0 - 9: request write external storage
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
            }
        }
    }

    /**
     * On 13 and later it asks for both media permissions only when neither is held, so one granted
     * permission already counts as enough. On 6.0 to 9 it asks for write permission when missing.
     * False means a request was sent or the activity is null; other versions return true.
     */
    public static boolean checkAndRequestWriteExternalStoragePermission(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+: request read permissions for media
            boolean imagesGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            boolean videosGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            if (!imagesGranted && !videosGranted) {
                List<String> perms = new ArrayList<>();
                perms.add(Manifest.permission.READ_MEDIA_IMAGES);
                perms.add(Manifest.permission.READ_MEDIA_VIDEO);
                ActivityCompat.requestPermissions(activity, perms.toArray(new String[0]), PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
                return false;
            }
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 6.0 - 9: request write external storage
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
            return false;
        }
        return true;
    }

    /**
     * Makes the same decision as the activity version, but the request goes through the fragment
     * so that the fragment's own result callback receives the answer. It returns false when the
     * fragment is not attached to an activity.
     */
    public static boolean checkAndRequestWriteExternalStoragePermission(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        // Here the activity serves only for the permission checks; the dialogs are started from
        // the fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean imagesGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            boolean videosGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            if (!imagesGranted && !videosGranted) {
                List<String> perms = new ArrayList<>();
                perms.add(Manifest.permission.READ_MEDIA_IMAGES);
                perms.add(Manifest.permission.READ_MEDIA_VIDEO);
                fragment.requestPermissions(perms.toArray(new String[0]), PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
                return false;
            }
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
            return false;
        }
        return true;
    }
}
