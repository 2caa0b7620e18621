/*
 * Shared string keys, broadcast action names, theme download URLs, keystore names and numeric
 * limits used across the app. Most members are final; PASS_LOCK and the two ad counters are
 * mutable statics shared by the whole process.
 */
package com.bradator.applock.security.fingerprint.utils;

public class Constants {

    public static final String SERVICE_APP = "SERVICE_APP";
    public static final String STATE_APP_LOCK = "STATE_APP_LOCK";
    public static final String STATE_VISIBLE_PATTERN = "STATE_VISIBLE_PATTERN";
    public static final String VISIBLE_PATTERN = "VISIBLE_PATTERN";
    public static final String STATE_INTRUDER_SELFIE = "STATE_INTRUDER_SELFIE";
    public static final String PACKAGE_ID_OTHER_APP = "PACKAGE_ID_OTHER_APP";
    public static final String VIBRATE_PATTERN = "VIBRATE_PATTERN";
    public static final String VIBRATE_PASS = "VIBRATE_PASS";
    public static final String GET_PACKAGEID = "GET_PACKAGEID";
    public static final String DATA_SEARCH_KEY = "DATA_SEARCH_KEY";
    public static final String DATA_SEARCH_LOCKED_BROADCAST = "DATA_SEARCH_LOCKED_BROADCAST";
    public static final String ALL_SCREEN_TO_LOCKED_BROADCAST = "ALL_SCREEN_TO_LOCKED_BROADCAST";
    public static final String LOCKED_TO_ALL_SCREEN_BROADCAST = "LOCKED_TO_ALL_SCREEN_BROADCAST";
    public static final String DIY_APP_LOCK = "DIY_APP_LOCK";
    public static final String DIY_BACKGROUND = "DIY_BACKGROUND";
    /**
     * The stored key text is BACKGROUND_APP_LOCK, which differs from the constant's name, so
     * search by value when tracing where it is used.
     */
    public static final String TEMPLATE_APP_LOCK= "BACKGROUND_APP_LOCK";
    public static final String TEMPLATE_CHECKED= "TEMPLATE_CHECKED";
    public static final String TEMPLATE_KEY= "TEMPLATE_KEY";
    public static final String TIME_AUTO_LOCK = "TIME_AUTO_LOCK";
    public static final String KILL_ACTIVITY_LOCK_KEY = "KILL_ACTIVITY_LOCK_KEY";
    public static final String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
    public static final String ASK_LOCKING_NEW_APP= "ASK_LOCKING_NEW_APP";
    public static final String ASK_LOCKING_NEW_APP_SELECTED= "ASK_LOCKING_NEW_APP_SELECTED";
    public static final String ALL_IMAGE_FOLDER= "ALL_IMAGE_FOLDER";
    public static final String ALL_IMAGE_SELECTED= "ALL_IMAGE_SELECTED";
    public static final String ENABLE_APP_LOCK= "ENABLE_APP_LOCK";
    public static final String ENABLE_INCOMING_CALL_LOCK= "ENABLE_INCOMING_CALL_LOCK";
    public static final String LOCK_TYPE_SCREEN= "LOCK_TYPE_SCREEN";
    /**
     * Its value contains a space rather than an underscore, unlike the other keys.
     */
    public static final String PHONE_CALL= "PHONE CALL";
    public static final String LENGTH_PASS_CODE= "LENGTH_PASS_CODE";
    /** Base address of the theme server: the JVM property theme.server (the tests' stub server), else this host. */
    public static final String THEME_SERVER = System.getProperty("theme.server", "https://themes.example");
    /**
     * Both theme URLs are the server base plus a fixed path. The paths contain spaces and are
     * joined as is, so setting theme.server changes only the host part.
     */
    public static final String URL_PASS_CODE_THEME= THEME_SERVER + "/mob_download/PassCode Pattern.txt";
    public static final String URL_PATTERN_THEME = THEME_SERVER + "/mob_download/Theme Draw Patter Lock.txt";

    /**
     * Provider name of the Android Keystore, used with KEY_NAME as the key alias.
     */
    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final String KEY_NAME = "example_key";
    public static final String LOCK_KILL = "LOCK_KILL_APP";
    /**
     * Five keys, one for each DIY slot from first to fifth.
     */
    public static final String sFIRST_DIY= "sFIRST_DIY";
    public static final String sSECOND_DIY= "sSECOND_DIY";
    public static final String sTHIRD_DIY= "sTHIRD_DIY";
    public static final String sFOURTH_DIY= "sFOURTH_DIY";
    public static final String sFIFTH_DIY= "sFIFTH_DIY";
    public static final String TIME_INTRUDER_SELFIE= "TIME_INTRUDER_SELFIE";
    public static final String DATA_SEARCH_ALL_LOCK_BROADCAST= "DATA_SEARCH_ALL_LOCK_BROADCAST";
    public static final String GALLERY_VAULT_SCREEN_BROADCAST= "GALLERY_VAULT_SCREEN_BROADCAST";

    public static final String PREVENT_UNINSTALL= "PREVENT_UNINSTALL";
    public static final String ALLOWED_PREVENT_UNINSTALL= "ALLOWED_PREVENT_UNINSTALL";
    public static final String SERVICE_TIME= "SERVICE_TIME";
    public static final int STEP1 = 1;
    public static final int STEP2 = 2;
    public static final int STEP3 = 3;

    /**
     * The array reference is final, but any caller can still reassign its element.
     */
    public static final String[] MAIL_LIST = {"support@mailer.example"};
    public static final String DATA_NAME = "LOCK_APP";
    public static final String EMPTY_VALUE = "";
    /**
     * Prefix for a Play Store details page; a package id is appended after id=.
     */
    public static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String KEY_COUNT_SHOW_RATE = "KEY_COUNT_SHOW_RATE";
    public static final String EXTRA_CHECKED_SHOW_RATE = "EXTRA_CHECKED_SHOW_RATE";
    public static final String RATE_GOOD_EXCELLENT = "RATE_GOOD_EXCELLENT";
    /**
     * This is not final, so any code can change the key for the whole process. Its value ends in a
     * lower-case k, so match it exactly.
     */
    public static String PASS_LOCK = "PASS_LOCk";
    /**
     * Process-wide counters that start at 0. Nothing here persists them, so they begin again at 0
     * when the process restarts.
     */
    public static int INTERSTITIAL_SHOW_COUNT = 0;
    public static int REWARD_SHOW_COUNT = 0;
    public static final String EXTRA_KEY_COUNT_FULL_ADS_CLICK_DONE="EXTRA_KEY_COUNT_FULL_ADS_CLICK_DONE";


    /**
     * Lower and upper password length limits, 4 and 12.
     */
    public static final int MIN_LENGTH_PASSWORD = 4;
    public static final int MAX_LENGTH_PASSWORD = 12;




}
