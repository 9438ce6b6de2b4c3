/*
 * Holds one coupon row as public fields; isValid only checks for a colon after the first character
 * of status, while both getters assume status holds the "valid for:" and "Expires:" labels.
 */
package com.welverex.coupon.validator;

public class Coupon {
	public int id;
	public String coupon;
	public String status;
	public String is_valid;
	public String amount;
	public Coupon() {
		
	}
	
	@Override
	public String toString() {
		return coupon;
	}
	
	public boolean isValid() {
		return (status != null && status.indexOf(":") > 0);
	}
	
	public String getExpires() {
		return status.substring(status.indexOf("Expires:")+"Expires:".length()).trim();
	}
	
	public String getValidFor() {
		return status.substring(status.indexOf("valid for:")+"valid for:".length(),status.indexOf("Expires:")).trim();
	}
}
