/*
 * Wraps one private SharedPreferences file with a string getter and setter per key, so every
 * value, flags and counts included, is stored and read as a String. Reads go through get, which
 * supplies each key's default, and writes go through set, which uses apply. Because apply updates
 * the in-memory preferences at once, a read right after a set in the same process sees the new
 * value while the disk write may still be pending.
 */
package com.privelio.tenthapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and caches, kept in SharedPreferences. Every getter returns "" when
 * nothing is stored (ContinueStudyArray returns "[]"), never null.
 */
public class SharedHelperModel {

    private static final String PREFS_NAME = "TenthAppPrefs";
    /**
     * getSharedPreferences hands back the same preferences for the same name within a process, so
     * separate SharedHelperModel objects share state.
     */
    private final SharedPreferences preferences;

    public SharedHelperModel(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key, String defaultValue) {
        String value = preferences.getString(key, defaultValue);
        // getString already returns the default when the key is absent; the extra null check keeps
        // the no-null promise should it still yield null.
        return value == null ? defaultValue : value;
    }

    private void set(String key, String value) {
        // apply writes in the background and reports no failure; storing null through putString
        // removes the key, so the getter then returns its default.
        preferences.edit().putString(key, value).apply();
    }

    public String getAccessToken() { return get("AccessToken", ""); }
    public void setAccessToken(String value) { set("AccessToken", value); }

    public String getBooleanCheckHome() { return get("BooleanCheckHome", ""); }
    public void setBooleanCheckHome(String value) { set("BooleanCheckHome", value); }

    public String getHomeStudyContent() { return get("HomeStudyContent", ""); }
    public void setHomeStudyContent(String value) { set("HomeStudyContent", value); }

    public String getHomeAds() { return get("HomeAds", ""); }
    public void setHomeAds(String value) { set("HomeAds", value); }

    public String getBooleanCheckFiles() { return get("BooleanCheckFiles", ""); }
    public void setBooleanCheckFiles(String value) { set("BooleanCheckFiles", value); }

    public String getFilesContent() { return get("FilesContent", ""); }
    public void setFilesContent(String value) { set("FilesContent", value); }

    /**
     * Defaults to "[]" so the value can be parsed as an empty JSON array when nothing is stored.
     */
    public String getContinueStudyArray() { return get("ContinueStudyArray", "[]"); }
    public void setContinueStudyArray(String value) { set("ContinueStudyArray", value); }

    public String getDeviceToken() { return get("DeviceToken", ""); }
    public void setDeviceToken(String value) { set("DeviceToken", value); }

    public String getIsOfferApplied() { return get("IsOfferApplied", ""); }
    public void setIsOfferApplied(String value) { set("IsOfferApplied", value); }

    /**
     * The count is kept as text, so arithmetic needs parsing first; an unset count reads as "",
     * which Integer.parseInt rejects.
     */
    public String getKeysCount() { return get("KeysCount", ""); }
    public void setKeysCount(String value) { set("KeysCount", value); }

    public String getLang() { return get("Lang", ""); }
    public void setLang(String value) { set("Lang", value); }

    public String getLoginStatus() { return get("LoginStatus", ""); }
    public void setLoginStatus(String value) { set("LoginStatus", value); }

    public String getMobileNumber() { return get("MobileNumber", ""); }
    public void setMobileNumber(String value) { set("MobileNumber", value); }

    public String getOtp() { return get("Otp", ""); }
    public void setOtp(String value) { set("Otp", value); }

    public String getNewUser() { return get("NewUser", ""); }
    public void setNewUser(String value) { set("NewUser", value); }

    public String getLoginStudentOrTeacher() { return get("LoginStudentOrTeacher", ""); }
    public void setLoginStudentOrTeacher(String value) { set("LoginStudentOrTeacher", value); }

    public String getUserReferalCode() { return get("UserReferalCode", ""); }
    public void setUserReferalCode(String value) { set("UserReferalCode", value); }

    public String getReferalCodeStatus() { return get("ReferalCodeStatus", ""); }
    public void setReferalCodeStatus(String value) { set("ReferalCodeStatus", value); }

    public String getChapterListFromBreadCrumbs() { return get("ChapterListFromBreadCrumbs", ""); }
    public void setChapterListFromBreadCrumbs(String value) { set("ChapterListFromBreadCrumbs", value); }
}
