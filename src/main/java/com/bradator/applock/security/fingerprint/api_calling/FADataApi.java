/*
 * Gson root for the theme response, whose "theme_data" array fills arrData.
 */
package com.bradator.applock.security.fingerprint.api_calling;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FADataApi {
    @SerializedName("theme_data")
    public ArrayList<FAItemThemeData> arrData;
}
