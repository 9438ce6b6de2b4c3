/*
 * getCoupons copies every stored coupon from the given DBHelper into a new list. Neither the built
 * query nor the rat argument affects its result.
 */
package com.welverex.coupon.validator;

import java.util.ArrayList;

public class CouponFetcher {

	private final int start;
	private final int numResults;
	private String query;
	ArrayList<Coupon> validCoupons = new ArrayList<Coupon>();
	ArrayList<Coupon> invalidCoupons = new ArrayList<Coupon>();

	private static final String QBASE = 
		"http://www.google.com/base/feeds/snippets/-/reviews?bq=[review%20type:restaurant]";
		
	private static final String QSTART_INDEX = "&start-index=";
	private static final String QMAX_RESULTS = "&max-results=";

	public CouponFetcher(String rat, int start, int numResults) {
		this.start = start;
		this.numResults = numResults;
		
		query = QBASE;

		// With start 0 and 8 results, the query ends in "&start-index=0&max-results=8".
		query += QSTART_INDEX + this.start + QMAX_RESULTS + this.numResults;
	}

	public ArrayList<Coupon> getCoupons(DBHelper dbHelper) {
		ArrayList<Coupon> couponList = new ArrayList<Coupon>();
		couponList.addAll(dbHelper.getAll());

		return couponList;
	}
}
