/*
 * Static wrapper over the private SharedPreferences file "preferences", holding the access token,
 * reading-display settings, menu flags and the IMEI. The reader and the editor are each cached in
 * a static field on first use, built from whichever context arrives first. Each setter puts one
 * value and commits at once. Getters fall back to defaults when a key is unset: false for most
 * flags, "" for strings, 1 for the font size and true for the menu hint.
 */
package com.android.newsp.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesData {

    private static final String PREFERENCES_NAME = "preferences";

    /**
     * Shared by every getter after the first call, whatever context later callers pass.
     */
    private static SharedPreferences sSharedPreferences;
    /**
     * One editor is reused by every setter; commit does not invalidate it, so later puts still go
     * through it.
     */
    private static SharedPreferences.Editor sEditor;

    /**
     * Created lazily from the first context passed in; later contexts are not used.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        if (sEditor == null) {
            sEditor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        }
        return sEditor;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sSharedPreferences == null) {
            sSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return sSharedPreferences;
    }

    public static void setAccessToken(Context context, String access_token) {
    	// commit writes to storage before returning, so the calling thread waits for the write.
    	getEditor(context).putString("access_token", access_token).commit();
    }

    public static String getAccessToken(Context context ) {
        // Returns "" when no token has been stored.
        return getSharedPreferences(context).getString("access_token","");
    }
    //--  无图模式 -----------------------------------------------------
    public static boolean getOpenNoImageMode(Context context) {
        return getSharedPreferences(context).getBoolean("open_no_image", false);
    }
   
    public static boolean getIsPushNotification(Context context) {
        // The key is spelled "is_push_notifiaction"; setIsPushNotification writes the same string,
        // and both must stay identical or the flag reads back as false.
        return getSharedPreferences(context).getBoolean("is_push_notifiaction", false);
    }
    
    public static boolean getIsNightMode(Context context) {
        return getSharedPreferences(context).getBoolean("is_night_mode", false);
    }
    public static boolean getIsAlwaysLight(Context context) {
        // Reads key "is_always_night", the same key setIsAlwaysLight writes.
        return getSharedPreferences(context).getBoolean("is_always_night", false);
    }

    public static boolean getIsPageTurning(Context context) {
        return getSharedPreferences(context).getBoolean("is_page_turning", false);
    }
    
    public static void setOpenNoImageMode(Context context, boolean isOpenNoImageMode) {
        getEditor(context).putBoolean("open_no_image", isOpenNoImageMode).commit();
    }
    
    public static void setIsPushNotification(Context context, boolean isPushNotification) {
        getEditor(context).putBoolean("is_push_notifiaction", isPushNotification).commit();
    }
    
    public static void setIsNightMode(Context context, boolean isNightMode) {
        getEditor(context).putBoolean("is_night_mode", isNightMode).commit();
    }
    public static void setIsAlwaysLight(Context context, boolean isAlwaysLight) {
        getEditor(context).putBoolean("is_always_night", isAlwaysLight).commit();
    }

    public static void setIsPageTurning(Context context, boolean isPageTurning) {
        getEditor(context).putBoolean("is_page_turning", isPageTurning).commit();
    }
    public static int getFontSize(Context context){
        // Defaults to 1 when no size has been saved.
        return getSharedPreferences(context).getInt("font_size", 1);
    }
    
    public static void setFontSize(Context context, int fontSize){
        getEditor(context).putInt("font_size", fontSize).commit();
    }
    
    
    public static void setIsHideMenu(Context context, boolean isHideMenu) {
        getEditor(context).putBoolean("is_hide_menu", isHideMenu).commit();
    }
    
    public static boolean getIsHideMenu(Context context) {
        return getSharedPreferences(context).getBoolean("is_hide_menu", false);
    }

    /**
     * Stores the isFirstLauncher argument under "is_show_menu_hint".
     */
    public static void setIsShowMenuHint(Context context, boolean isFirstLauncher) {
        getEditor(context).putBoolean("is_show_menu_hint", isFirstLauncher).commit();
    }

    public static boolean getIsShowMenuHint(Context context) {
        // Defaults to true, so the hint shows until something stores false.
        return getSharedPreferences(context).getBoolean("is_show_menu_hint", true);
    }
    
    public static void setImei(Context context, String imei) {
        getEditor(context).putString("imei", imei).commit();
    }

    public static String getImei(Context context) {
        return getSharedPreferences(context).getString("imei", "");
    }
}
