/*
 * Persists the app lock's settings in one private SharedPreferences file named "LOCK_APP", through
 * pairs of getters and setters over fixed keys. Flags, numbers and strings are read with a default
 * chosen per key. They are written through one editor built in the constructor, and each put is
 * followed at once by a synchronous commit, so no change waits on a later write. Lists and objects
 * (locked package names, the lock screen template, the DIY list, hidden gallery items) are stored
 * as Gson JSON strings. Those lists change by reading the whole list, editing it in memory and
 * writing all of it back.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FATemplate;

import java.util.ArrayList;
import java.util.List;

public class SharedPreMng {
    private static final String FINGERPRINT_AUTHENTICATION = "FINGERPRINT_AUTHENTICATION";
    private static final String PKG_LIST_LOCK_KEY = "PKG_LIST_LOCK_KEY";
    private static final String GALLERY_SECRET_KEY = "GALLERY_SECRET_KEY";

    private SharedPreferences sharedPreferences;
    /**
     * Made once and shared by most setters; since every setter commits right after its put, no
     * edit stays pending between calls.
     */
    private SharedPreferences.Editor editor;

    public SharedPreMng(Context mContext) {
        sharedPreferences = mContext
                .getSharedPreferences("LOCK_APP", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public String getPassLock() {
        // Yields an empty string until setPassLock has stored a value.
        return sharedPreferences.getString(Constants.PASS_LOCK, "");
    }

    public void setPassLock(String pass) {
        editor.putString(Constants.PASS_LOCK, pass);
        editor.commit();
    }

    /**
     * The key comes from the caller and lives in the same file as every fixed key here, so passing
     * "SERVICE_APP" reads the same entry as getPassWord; keys never written read false.
     */
    public Boolean getLockPackage(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setLockPackage(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void allowFingerprintAuthentication(boolean allow) {
        editor.putBoolean(FINGERPRINT_AUTHENTICATION, allow).commit();
    }

    public boolean isAllowUseFingerprint() {
        // Defaults to true, so fingerprint use counts as allowed until false is explicitly stored.
        return sharedPreferences.getBoolean(FINGERPRINT_AUTHENTICATION, true);
    }

    public int getLockKill() {
        // Returns -1 while nothing has been saved under this key.
        return sharedPreferences.getInt("LOCK_KILL_APP", -1);
    }

    public void setLockKill(int number) {
        editor.putInt("LOCK_KILL_APP", number);
        editor.commit();
    }

    public Boolean getPassWord() {
        return sharedPreferences.getBoolean("SERVICE_APP", false);
    }

    public void setPassWord(Boolean isLock) {
        editor.putBoolean("SERVICE_APP", isLock);
        editor.commit();
    }

    public Boolean getServiceTime() {
        return sharedPreferences.getBoolean("SERVICE_TIME", false);
    }

    public void setServiceTime(Boolean isCheck) {
        editor.putBoolean("SERVICE_TIME", isCheck);
        editor.commit();
    }

    public Boolean getVibratePattern() {
        return sharedPreferences.getBoolean("VIBRATE_PATTERN", false);
    }

    public void setVibratePattern(Boolean isCheck) {
        editor.putBoolean("VIBRATE_PATTERN", isCheck);
        editor.commit();
    }

    public Boolean getVibratePass() {
        // Unlike the pattern vibration flag, this one defaults to true.
        return sharedPreferences.getBoolean("VIBRATE_PASS", true);
    }

    public void setVibratePass(Boolean isCheck) {
        editor.putBoolean("VIBRATE_PASS", isCheck);
        editor.commit();
    }

    public boolean isVisiblePattern() {
        // Defaults to true until a value is saved.
        return sharedPreferences.getBoolean("VISIBLE_PATTERN", true);
    }

    public void setVisiblePattern(boolean isVisible) {
        editor.putBoolean("VISIBLE_PATTERN", isVisible).commit();
    }

    /**
     * Returns an empty list, not null, when nothing is stored; otherwise it parses the stored JSON
     * array into a new list, so changes to the result are lost unless written back.
     */
    public List<String> getListPackageLock() {
        List<String> items = new ArrayList<>();
        String packageList = sharedPreferences.getString(PKG_LIST_LOCK_KEY, null);
        if (packageList != null) {
            items = new Gson().fromJson(packageList, new TypeToken<List<String>>() {
            }.getType());
        }
        return items;
    }

    /**
     * Appends without a duplicate check, so adding the same package twice stores it twice; a null
     * or empty name is ignored and nothing is written.
     */
    public void addLockPackageList(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            List<String> items = getListPackageLock();
            // Lets the add still work if the parsed list comes back null.
            if (items == null) items = new ArrayList<>();
            items.add(pkg);
            String json = new Gson().toJson(items);
            editor.putString(PKG_LIST_LOCK_KEY, json);
            editor.commit();
        }
    }

    public void removeLockPackageList(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            List<String> items = getListPackageLock();
            if (items != null && !items.isEmpty()) {
                // List.remove(Object) drops only the first equal entry: with ["a","a"] stored,
                // removing "a" leaves ["a"].
                items.remove(pkg);
                String json = new Gson().toJson(items);
                editor.putString(PKG_LIST_LOCK_KEY, json);
                editor.commit();
            }
        }
    }

    public boolean isTemplateChecked() {
        return sharedPreferences.getBoolean("TEMPLATE_CHECKED", false);
    }

    public void setTemplateChecked(boolean b) {
        editor.putBoolean("TEMPLATE_CHECKED", b).commit();
    }

    public int getLengthPassCode() {
        return sharedPreferences.getInt("LENGTH_PASS_CODE", 0);
    }

    public void setLengthPassCode(int lengthPassCode) {
        editor.putInt("LENGTH_PASS_CODE", lengthPassCode).commit();
    }

    public boolean isEnableAppLock() {
        return sharedPreferences.getBoolean("ENABLE_APP_LOCK", true);
    }

    public void setEnableAppLock(boolean b) {
        editor.putBoolean("ENABLE_APP_LOCK", b).commit();
    }

    public FATemplate getTemplateForLockScreen() {
        String template = sharedPreferences.getString("BACKGROUND_APP_LOCK", "");
        Gson gson = new Gson();
        // Parses the JSON written by setTemplateForLockScreen; Gson throws if the stored text is
        // not valid JSON.
        return gson.fromJson(template, FATemplate.class);
    }

    public void setTemplateForLockScreen(FATemplate template) {
        Gson gson = new Gson();
        String json = gson.toJson(template);
        editor.putString("BACKGROUND_APP_LOCK", json).commit();
    }

    /**
     * Unlike getListPackageLock, returns null rather than an empty list when nothing is stored, so
     * callers must check for null.
     */
    public List<String> getListDIYForLockScreen() {
        List<String> items = null;
        String packageList = sharedPreferences.getString("DIY_APP_LOCK", null);
        if (packageList != null) {
            items = new Gson().fromJson(packageList, new TypeToken<List<String>>() {
            }.getType());
            return items;
        } else {
            return null;
        }
    }

    public void setListDIYForLockScreen(List<String> listDIY) {
        Gson gson = new Gson();
        String json = gson.toJson(listDIY);
        // Uses a fresh editor instead of the shared field; the result is the same because the put
        // is committed at once.
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("DIY_APP_LOCK", json);
        prefsEditor.commit();
    }

    public int getTimeIntruderSelfie() {
        // Defaults to 1 rather than 0 when nothing has been saved.
        return sharedPreferences.getInt("TIME_INTRUDER_SELFIE", 1);
    }

    public void setTimeIntruderSelfie(int timeIntruderSelfie) {
        editor.putInt("TIME_INTRUDER_SELFIE", timeIntruderSelfie).commit();
    }

    public int getTimeAutoLock() {
        return sharedPreferences.getInt("TIME_AUTO_LOCK", 0);
    }

    public void setTimeAutoLock(int timeAutoLock) {
        editor.putInt("TIME_AUTO_LOCK", timeAutoLock).commit();
    }

    public void setStateIntruderSelfie(boolean isEnable) {
        editor.putBoolean("STATE_INTRUDER_SELFIE", isEnable).commit();
    }

    public boolean isEnableIntruderSelfie() {
        return sharedPreferences.getBoolean("STATE_INTRUDER_SELFIE", false);
    }

    public boolean isStateEnableApplock() {
        return sharedPreferences.getBoolean("STATE_APP_LOCK", true);
    }

    public void setStateEnableApplock(boolean b) {
        editor.putBoolean("STATE_APP_LOCK", b).commit();
    }

    public boolean isStateVisiblePattern() {
        return sharedPreferences.getBoolean("STATE_VISIBLE_PATTERN", true);
    }

    public void setStateVisiblePattern(boolean b) {
        editor.putBoolean("STATE_VISIBLE_PATTERN", b).commit();
    }

    public int getLanguageSelected() {
        return sharedPreferences.getInt("LANGUAGE_SELECTED", 0);
    }

    public void setLanguageSelected(int index) {
        editor.putInt("LANGUAGE_SELECTED", index).commit();
    }

    public void setAskLockingNewApp(boolean b) {
        editor.putBoolean("ASK_LOCKING_NEW_APP", b).commit();

    }

    public boolean isEnableAskLockingNewApp() {
        return sharedPreferences.getBoolean("ASK_LOCKING_NEW_APP", false);
    }

    public void setAskLockingNewAppSelected(boolean b) {
        editor.putBoolean("ASK_LOCKING_NEW_APP_SELECTED", b).commit();
    }

    public boolean isEnablePreventUninstall() {
        return sharedPreferences.getBoolean("PREVENT_UNINSTALL", false);
    }

    public void setEnablePreventUninstall(boolean b) {
        editor.putBoolean("PREVENT_UNINSTALL", b).commit();
    }

    /**
     * Returns null when no gallery list has been saved yet.
     */
    public List<FAGallery> getGallerySecretList() {
        List<FAGallery> items = null;
        String itemSavedJson = sharedPreferences.getString(GALLERY_SECRET_KEY, null);
        if (itemSavedJson != null) {
            items = new Gson().fromJson(itemSavedJson, new TypeToken<List<FAGallery>>() {
            }.getType());
        }
        return items;
    }

    /**
     * Appends the given items to the saved list with no duplicate check; a null or empty argument
     * leaves storage untouched.
     */
    public void addGallerySecretList(List<FAGallery> items) {
        if (items != null && !items.isEmpty()) {
            List<FAGallery> itemsSaved = getGallerySecretList();
            if (itemsSaved != null) {
                itemsSaved.addAll(items);
            } else {
                itemsSaved = new ArrayList<>();
                itemsSaved.addAll(items);
            }
            String json = new Gson().toJson(itemsSaved);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString(GALLERY_SECRET_KEY, json);
            prefsEditor.commit();
        }
    }

    /**
     * For each item to remove, drops the first saved entry whose path matches, compared with
     * TextUtils.equals so two null paths count as equal. Example: saved paths [p1, p2, p1] and
     * items [p1] leave [p2, p1].
     */
    public void removeGallerySecretList(List<FAGallery> items) {
        if (items != null && !items.isEmpty()) {
            List<FAGallery> itemsGallerySaved = getGallerySecretList();
            if (itemsGallerySaved != null) {
                for (FAGallery itemRemove : items) {
                    for (FAGallery itemSaved : itemsGallerySaved) {
                        if (TextUtils.equals(itemRemove.getPath(), itemSaved.getPath())) {
                            itemsGallerySaved.remove(itemSaved);
                            // Leaving the inner loop right after remove is required: advancing a
                            // for-each over a list that was just changed throws
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
                // The list is written back even when no path matched.
                String json = new Gson().toJson(itemsGallerySaved);
                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                prefsEditor.putString(GALLERY_SECRET_KEY, json);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Single-item form of the method above, with the same first-match-by-path rule; a null item
     * does nothing.
     */
    public void removeGallerySecretList(FAGallery item) {
        if (item != null) {
            List<FAGallery> itemsGallerySaved = getGallerySecretList();
            if (itemsGallerySaved != null) {
                for (FAGallery itemSaved : itemsGallerySaved) {
                    if (TextUtils.equals(item.getPath(), itemSaved.getPath())) {
                        itemsGallerySaved.remove(itemSaved);
                        break;
                    }
                }
                String json = new Gson().toJson(itemsGallerySaved);
                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                prefsEditor.putString(GALLERY_SECRET_KEY, json);
                prefsEditor.commit();
            }
        }
    }

    public boolean isIncomingCallLocked() {
        return sharedPreferences.getBoolean("ENABLE_INCOMING_CALL_LOCK", false);
    }

    public void setIncomingCallLocked(boolean b) {
        editor.putBoolean("ENABLE_INCOMING_CALL_LOCK", b).commit();
    }
}
