package com.welverex.coupon.validator;

import android.app.Application;

/*
 * Tis class becomes our global app class for all views
 */
public class WelveRexApplication  extends Application {
	private static WelveRexApplication instance;
	boolean DEBUG = true;
	/*
	 * This is where we keep our current Coupon, mainly for automating the passing
	 * of information when calling ou Coupon List Activity
	 */
	Coupon currCounpon;
	
	public static WelveRexApplication getInstance() {
        return instance;
    }
	
	public void setCurrCounpon(Coupon coupon) {
		currCounpon = coupon;
	}
	
	public Coupon getCurrCounpon() {
		return currCounpon;
	}

	@Override
	public void onCreate() {
	    try {
	        instance = this;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    if(DEBUG) {
	    	if(PrefStore.getGCPassword().equalsIgnoreCase("")) {
				PrefStore.setGCPassword(getApplicationContext(), getString(R.string.password_def));
			}
			if(PrefStore.getGCProfitCenterID().equalsIgnoreCase("")) {
				PrefStore.setGCProfitCenterID(getApplicationContext(), getString(R.string.profit_center_def));
			}
			if(PrefStore.getGCURL().equalsIgnoreCase("")) {
				PrefStore.setGCURL(getApplicationContext(), getString(R.string.url_def));
			}
			if(PrefStore.getGCUsername().equalsIgnoreCase("")) {
				PrefStore.setGCUsername(getApplicationContext(), getString(R.string.username_def));
			}
	    }
	    
	    super.onCreate();
	}
}
