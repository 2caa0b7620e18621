/*
 * Describes one lock-screen theme template and turns it into file paths for its assets. A template
 * is either built in, with integer preview and background ids and isDownloaded forced true, or
 * stored in a folder under the theme data base path, with the subfolder chosen by its
 * FATemplateType. Every asset getter asks getFolderTemplate for that folder and returns an empty
 * string when the template is not downloaded, so callers must check for empty before loading.
 * Templates are also parcelled field by field and compared by value.
 */
package com.bradator.applock.security.fingerprint.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bradator.applock.security.fingerprint.utils.FileUtils;

import java.util.Arrays;

public class FATemplate implements Parcelable {
    /**
     * The only final field; it decides the asset subfolder and, through its name, the parcel form.
     */
    private final FATemplateType faTemplateType;
    private int mPreviewDefault;
    private int mBackgroundDefault;
    private String folderName;
    private String mPreview;
    private String mLinkZip;
    private boolean isDownloaded;
    private boolean isDefault;
    private boolean isPremium;

    /**
     * For built-in templates: sets the ids and marks the template downloaded, while folderName,
     * mPreview and mLinkZip stay null.
     */
    public FATemplate(FATemplateType faTemplateType, boolean isDefault, int mPreviewDefault, int mBackgroundDefault, boolean isPremium) {
        this.faTemplateType = faTemplateType;
        this.isDefault = isDefault;
        this.mPreviewDefault = mPreviewDefault;
        this.mBackgroundDefault = mBackgroundDefault;
        this.isDownloaded = true;
        this.isPremium = isPremium;
    }

    /**
     * For stored templates: records the folder and sources, leaves isDefault false and both ids at
     * 0.
     */
    public FATemplate(FATemplateType faTemplateType, String folderName, String mPreview, String mLinkZip, boolean isDownloaded, boolean isPremium) {
        this.faTemplateType = faTemplateType;
        this.folderName = folderName;
        this.mPreview = mPreview;
        this.mLinkZip = mLinkZip;
        this.isDownloaded = isDownloaded;
        this.isPremium = isPremium;
    }

    /**
     * Same as the built-in constructor above, with isPremium fixed to false.
     */
    public FATemplate(FATemplateType faTemplateType, boolean isDefault, int mPreviewDefault, int mBackgroundDefault) {
        this.faTemplateType = faTemplateType;
        this.isDefault = isDefault;
        this.mPreviewDefault = mPreviewDefault;
        this.mBackgroundDefault = mBackgroundDefault;
        this.isDownloaded = true;
        this.isPremium = false;
    }

    /**
     * Like the stored-template constructor, but without a preview, which stays null.
     */
    public FATemplate(FATemplateType faTemplateType, String folderName, String mLinkZip, boolean isDownloaded, boolean isPremium) {
        this.faTemplateType = faTemplateType;
        this.folderName = folderName;
        this.mLinkZip = mLinkZip;
        this.isDownloaded = isDownloaded;
        this.isPremium = isPremium;
    }

    /**
     * Sets only the type, the folder and the flags; the preview and the zip link stay null.
     */
    public FATemplate(FATemplateType faTemplateType, String folderName, boolean isDownloaded, boolean isPremium) {
        this.faTemplateType = faTemplateType;
        this.folderName = folderName;
        this.isDownloaded = isDownloaded;
        this.isPremium = isPremium;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. The type comes back from its name
     * through valueOf, which throws IllegalArgumentException if the name matches no constant, so
     * renaming a FATemplateType constant breaks parcels written under the old name.
     */
    private FATemplate(Parcel in) {
        this.mPreview = in.readString();
        this.folderName = in.readString();
        this.mLinkZip = in.readString();
        this.isDownloaded = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        this.mPreviewDefault = in.readInt();
        this.mBackgroundDefault = in.readInt();
        this.faTemplateType = FATemplateType.valueOf(in.readString());
        this.isPremium = in.readByte() != 0;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getmPreview() {
        return mPreview;
    }

    public String getLinkZip() {
        return mLinkZip;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * Setting this to true makes the path getters start returning paths under the template folder.
     */
    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Setting this switches the draw color to white and changes equality and hash, so change it
     * only while the template is outside any hash-based collection.
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public int getmPreviewDefault() {
        return mPreviewDefault;
    }

    public void setmPreviewDefault(int mPreviewDefault) {
        this.mPreviewDefault = mPreviewDefault;
    }

    public int getmBackgroundDefault() {
        return mBackgroundDefault;
    }

    public void setmBackgroundDefault(int mBackgroundDefault) {
        this.mBackgroundDefault = mBackgroundDefault;
    }

    public FATemplateType getTemplateType() {
        return faTemplateType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay in step with the Parcel constructor; the type goes second
        // to last, written as its constant name.
        dest.writeString(mPreview);
        dest.writeString(folderName);
        dest.writeString(mLinkZip);
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeInt(mPreviewDefault);
        dest.writeInt(mBackgroundDefault);
        dest.writeString(this.faTemplateType.name());
        dest.writeByte((byte) (isPremium ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FATemplate> CREATOR = new Creator<FATemplate>() {
        @Override
        public FATemplate createFromParcel(Parcel in) {
            return new FATemplate(in);
        }

        @Override
        public FATemplate[] newArray(int size) {
            return new FATemplate[size];
        }
    };

    /**
     * Builds the path for digit 0 as the template folder plus num0.png; for a PASS_CODE template
     * in folder blue, this is the base theme path followed by passcode/blue/num0.png. It returns
     * an empty string when the template is not downloaded.
     */
    public String getPassCodeNum0(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!isDownloaded || template.isEmpty())
            return "";
        return template + "num0.png";
    }

    /**
     * Works like getPassCodeNum0 but with num1.png; the digit getters through num9 differ only in
     * the file name.
     */
    public String getPassCodeNum1(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num1.png";
    }

    public String getPassCodeNum2(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num2.png";
    }

    public String getPassCodeNum3(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num3.png";
    }

    public String getPassCodeNum4(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num4.png";
    }

    public String getPassCodeNum5(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num5.png";
    }

    public String getPassCodeNum6(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num6.png";
    }

    public String getPassCodeNum7(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num7.png";
    }

    public String getPassCodeNum8(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num8.png";
    }

    public String getPassCodeNum9(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "num9.png";
    }

    /**
     * The background, preview and pattern node getters follow the same rule: the folder plus a
     * fixed file name, or an empty string when the template is not downloaded.
     */
    public String getBackground(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "background.png";
    }

    public String getPreview(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "preview.png";
    }

    public String getNodeSrc(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "pattern_normal.png";
    }

    /**
     * Default and not-downloaded templates draw in white; otherwise the color is the text inside
     * color.txt in the template folder, read through FileUtils.getTextFromFile.
     */
    public String getDrawPatternColor(Context ctx) {
        if (isDefault || !this.isDownloaded)
            return "#FFFFFF";
        return FileUtils.getTextFromFile(this.getPatternColorDraw(ctx));
    }

    /**
     * Path of the text file that holds the draw color, or an empty string when the template is not
     * downloaded.
     */
    public String getPatternColorDraw(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "color.txt";
    }

    public String getNodeOnSrc(Context ctx) {
        String template = getFolderTemplate(ctx);
        if (!this.isDownloaded || template.isEmpty())
            return "";
        return template + "pattern_press.png";
    }

    /**
     * Resolves the template folder as the base theme path, then a type subfolder, then folderName
     * with a trailing slash. DIY goes to diy/, PATTERN goes to pattern/, and every other type,
     * which here means PASS_CODE, goes to passcode/. A null folderName is joined in as the text
     * null, and a template that is not downloaded gets an empty string.
     */
    private String getFolderTemplate(Context ctx) {
        if (!this.isDownloaded) return "";

        if (faTemplateType == FATemplateType.DIY) {
            return FileUtils.pathBaseThemeDataURI(ctx) + "diy/" + folderName + "/";
        } else if (faTemplateType != FATemplateType.PATTERN) {
            return FileUtils.pathBaseThemeDataURI(ctx) + "passcode/" + folderName + "/";
        } else {
            return FileUtils.pathBaseThemeDataURI(ctx) + "pattern/" + folderName + "/";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FATemplate faTemplate = (FATemplate) o;
        // Equality covers the type, the folder name, the preview, the download and default flags
        // and both resource ids. mLinkZip and isPremium are ignored, so templates that differ only
        // in those compare equal.
        return isDownloaded == faTemplate.isDownloaded &&
                isDefault == faTemplate.isDefault &&
                mPreviewDefault == faTemplate.mPreviewDefault &&
                mBackgroundDefault == faTemplate.mBackgroundDefault &&
                faTemplateType == faTemplate.faTemplateType &&
                TextUtils.equals(folderName, faTemplate.folderName) &&
                TextUtils.equals(mPreview, faTemplate.mPreview);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seven fields that equals compares, leaving out mLinkZip and
        // isPremium, so equal templates hash alike.
        return Arrays.hashCode(new Object[]{faTemplateType, folderName, mPreview, isDownloaded, isDefault, mPreviewDefault, mBackgroundDefault});
    }

    @Override
    public String toString() {
        // Lists every field, including the zip link and the premium flag that equals ignores.
        return "FATemplate{" +
                "folderName='" + folderName + '\'' +
                ", isDefault=" + isDefault +
                ", isDownloaded=" + isDownloaded +
                ", mBackgroundDefault=" + mBackgroundDefault +
                ", mLinkZip='" + mLinkZip + '\'' +
                ", mPreview='" + mPreview + '\'' +
                ", mPreviewDefault=" + mPreviewDefault +
                ", faTemplateType=" + faTemplateType +
                ", isPremium=" + isPremium +
                '}';
    }
}
