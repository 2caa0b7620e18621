/*
 * Holds three fixed lists used for theme selection: pattern theme names, passcode theme names, and
 * drawable ids of the bg thumbnails in CUSTOME_THEMES. The order of each array is set at compile
 * time.
 */
package com.bradator.applock.security.fingerprint.utils;

import com.bradator.applock.security.fingerprint.R;

public interface ListThemesIAP {
    String[] PATTERN_THEMES = {
            "pattern_themes_3",
            "pattern_themes_4",
            "pattern_themes_7",
            "pattern_themes_8",
            "pattern_themes_9",
            "pattern_themes_11",
            "pattern_themes_12",
            "pattern_themes_15"
    };

    String[] PASS_CODE_THEMES = {
            "SociallifeLockCode",
            "HolidayLockCode"
    };

    int[] CUSTOME_THEMES = {
            R.drawable.bg1_thumb,
            R.drawable.bg2_thumb,
            R.drawable.bg5_thumb
    };
}
