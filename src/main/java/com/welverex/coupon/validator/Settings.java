/*
 * Shows four editable settings and saves their values through PrefStore instead of letting the
 * framework store them. Each change writes the new value under the matching key, then refresh sets
 * all four titles from what PrefStore now holds. onResume runs the same refresh, so the titles
 * match the saved values whenever the screen returns.
 */
package com.welverex.coupon.validator;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

public class Settings extends PreferenceActivity implements
	Preference.OnPreferenceChangeListener {

	/**
	 * Assigned only in onCreate, so getInstance returns the most recently created screen, or null
	 * before any is created.
	 */
	private static Settings instance;
    private static ProgressDialog proDialog;

	public static Settings getInstance() {
		return instance;
	}

    Handler sHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (proDialog != null) proDialog.dismiss();
           
        }};
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and the preference inflation.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		instance = this;
	
		addPreferencesFromResource(R.xml.tab_settings);
		
		PreferenceManager p = getPreferenceManager();

		// Each lookup expects the settings XML to declare a preference with this key; without one,
		// findPreference returns null and this call fails.
		p.findPreference(PrefStore.PREF_CHANGE_PROFIT_CENTER_ID)
				.setOnPreferenceChangeListener(this);
		
		
		p.findPreference(PrefStore.PREF_CHANGE_PASSWORD)
				.setOnPreferenceChangeListener(this);
		
		p.findPreference(PrefStore.PREF_CHANGE_NAME)
		.setOnPreferenceChangeListener(this);
		
		p.findPreference(PrefStore.PREF_CHANGE_URL)
		.setOnPreferenceChangeListener(this);
	}

	/**
	 * Every title shows its saved value (the password masked), or a fixed label when the value is
	 * blank or only whitespace.
	 */
	private void refresh() {
		updateGCPasswordFromPref();
		updateGCURLFromPref();
		updateProfitCenterIDLabelFromPref();
		updateUsernameLabelFromPref();
	}
	
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void updateUsernameLabelFromPref() {
	    Preference pref = getPreferenceManager().findPreference(
	    		PrefStore.PREF_CHANGE_NAME);

	    if (PrefStore.getGCUsername().trim().length() > 0)
	    	pref.setTitle(PrefStore.getGCUsername());
	    else 
	    	pref.setTitle("Username");
	}
	
	private void updateProfitCenterIDLabelFromPref() {
	    Preference pref = getPreferenceManager().findPreference(
	    		PrefStore.PREF_CHANGE_PROFIT_CENTER_ID);

	    if (PrefStore.getGCProfitCenterID().trim().length() > 0)
	    	pref.setTitle(PrefStore.getGCProfitCenterID());
	    else 
	    	pref.setTitle("Profit Center ID");
	}
	
	
	private void updateGCURLFromPref() {
		Preference pref = getPreferenceManager().findPreference(
				PrefStore.PREF_CHANGE_URL);

		if (PrefStore.getGCURL().trim().length() > 0)
			pref.setTitle(PrefStore.getGCURL());
		else
			pref.setTitle("URL");
	}
	
	private void updateGCPasswordFromPref() {
	    Preference pref = getPreferenceManager().findPreference(
	    		PrefStore.PREF_CHANGE_PASSWORD);

	    if (PrefStore.getGCPassword().trim().length() > 0)
	    	pref.setTitle("********");
	    else 
	    	pref.setTitle("Password");
	}
	
	public void dorequest(String newEmail) {
		
	}
	
	public boolean onPreferenceChange(Preference preference, Object newvalue) {
		
		// Each key is checked separately, so a preference matching none of the four saves nothing
		// but still refreshes the titles.
		if (PrefStore.PREF_CHANGE_NAME.equals(preference.getKey())) {
			PrefStore.setGCUsername(this,newvalue.toString());
		}
		
		if (PrefStore.PREF_CHANGE_URL.equals(preference.getKey())) {
			PrefStore.setGCURL(this,newvalue.toString());
		}
		
		
		if (PrefStore.PREF_CHANGE_PASSWORD.equals(preference.getKey())) {
			PrefStore.setGCPassword(this,newvalue.toString());
		
		}
		
		if (PrefStore.PREF_CHANGE_PROFIT_CENTER_ID.equals(preference.getKey())) {
			PrefStore.setGCProfitCenterID(this,newvalue.toString());
		
		}
		refresh();
		// Returning false tells the framework not to store the value itself; PrefStore has already
		// saved it, and refresh has already updated the titles.
		return false;
	}
}
