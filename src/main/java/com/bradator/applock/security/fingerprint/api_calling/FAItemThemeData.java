/*
 * One theme entry from the JSON response, with its name, a preview link and a zip data link.
 */
package com.bradator.applock.security.fingerprint.api_calling;

import com.google.gson.annotations.SerializedName;

public class FAItemThemeData {
    @SerializedName("name_theme")
    public String name;

    @SerializedName("preview_data")
    public String previewLink;

    @SerializedName("data_zip")
    public String dataLink;
}
