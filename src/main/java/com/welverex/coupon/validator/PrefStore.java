/*
 * Reads and writes string settings in one private SharedPreferences file named by PREF_SETTINGS,
 * always obtained through the application instance. Each setter opens an editor, puts one string
 * under its key and commits it. Each getter returns the stored string, or an empty string when the
 * key is absent. The settings screen uses the same keys to find its preference entries.
 */
package com.welverex.coupon.validator;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
	
	
    final static String PREF_SETTINGS="SKYRIE_PREF_SETTINGS";

	/**
	 * These keys name both the stored values and the entries declared in the settings XML that
	 * Settings looks up with findPreference.
	 */
	static final String PREF_CHANGE_NAME="change_username";
	static final String PREF_CHANGE_PASSWORD="change_password";
	static final String PREF_PROFIT_CENTER="hide_profile";
    
	static final String PREF_CHANGE_URL="change_url";
	static final String PREF_CHANGE_PROFIT_CENTER_ID="change_profit_center_id";
	
	
    /**
     * The ctx argument is not used; the file comes from the application instance, so every caller
     * gets the same preferences.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return WelveRexApplication.getInstance().getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
    }

    public static void save(Context ctx, String PREF, String valueToSave) {
        SharedPreferences settings = getSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(PREF, valueToSave);
        // commit writes synchronously and returns whether it succeeded; the result is not checked
        // here.
        edit.commit();
    }
    public static void setGCUsername(Context ctx, String gc_username) {
        SharedPreferences settings = getSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(PREF_CHANGE_NAME, gc_username);
        edit.commit();
    }
    public static void setGCPassword(Context ctx, String gc_password) {
        SharedPreferences settings = getSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(PREF_CHANGE_PASSWORD, gc_password);
        edit.commit();
    }

    public static String getGCUsername() {
    	// The empty-string default means a missing key never yields null.
    	return PrefStore.getSharedPreferences(WelveRexApplication.getInstance().getBaseContext()).getString(PREF_CHANGE_NAME, "");
    }
    public static String getGCPassword() {
    	return PrefStore.getSharedPreferences(WelveRexApplication.getInstance().getBaseContext()).getString(PREF_CHANGE_PASSWORD, "");
    }
    
    public static void setGCURL(Context ctx, String gc_url) {
        SharedPreferences settings = getSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(PREF_CHANGE_URL, gc_url);
        edit.commit();
    }
    public static void setGCProfitCenterID(Context ctx, String gc_profit_center_id) {
        SharedPreferences settings = getSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(PREF_CHANGE_PROFIT_CENTER_ID, gc_profit_center_id);
        edit.commit();
    }

    public static String getGCURL() {
    	return PrefStore.getSharedPreferences(WelveRexApplication.getInstance().getBaseContext()).getString(PREF_CHANGE_URL, "");
    }
    public static String getGCProfitCenterID() {
    	return PrefStore.getSharedPreferences(WelveRexApplication.getInstance().getBaseContext()).getString(PREF_CHANGE_PROFIT_CENTER_ID, "");
    }
    
}
