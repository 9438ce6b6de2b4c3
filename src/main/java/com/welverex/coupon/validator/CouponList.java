/*
 * Lists the stored coupons and hands the tapped one to the application object. On each onResume,
 * loadCoupons shows a progress dialog and reads every row on a background thread into the coupons
 * field. It then messages the handler, which dismisses the dialog and builds the view. onStart
 * clears the application's current coupon; a tap sets it and finishes the activity.
 */
package com.welverex.coupon.validator;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.List;

public class CouponList extends ListActivity {
	public static final int EDIT_ACT = 10;
	private static final int NUM_RESULTS_PER_PAGE = 8;
	private CouponAdapter couponAdapter;
	private List<Coupon> coupons;

	public DBHelper dbHelper;
	private ProgressDialog progressDialog;

	/**
	 * Runs on the thread that created the activity, so the view is built there only after the
	 * loader thread has set coupons.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			build_view();
		}
	};

	/**
	 * Both branches set coupon_list, but only the non-empty case attaches an adapter.
	 */
	private void build_view() {
		if (coupons == null || coupons.size() == 0)
			empty();
		else
			not_empty();
	}

	private void not_empty() {
		setContentView(R.layout.coupon_list);
		getListView().setItemsCanFocus(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		couponAdapter = new CouponAdapter(this, coupons);
		getListView().setAdapter(couponAdapter); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.cleanup();
			dbHelper = null;
		}
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.app_name) + " > " + "Validated Coupons");
		

	}

	private void empty() {
		setContentView(R.layout.coupon_list);

	}

	protected void onStart() {
		super.onStart();
		WelveRexApplication.getInstance().setCurrCounpon(null);
	}
	/**
	 * Dismisses a dialog that is still showing so it does not outlive the paused activity; the
	 * loader thread's own helper is not touched here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (dbHelper != null) {
			dbHelper.cleanup();
			dbHelper = null;
		}
		if (progressDialog != null)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
	}
	@Override
	protected void onResume() {
		super.onResume();

		// The list is reloaded from the database on every resume, starting from 0.
		loadCoupons(0);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		WelveRexApplication application = (WelveRexApplication) getApplication();
		// position indexes the same coupons list the adapter was built from.
		application.setCurrCounpon(coupons.get(position));
		Log.i(getClass().getSimpleName(), "IS VALID="+application.getCurrCounpon().is_valid);
		finish(); 
	}

	@Override
	protected void onActivityResult(int rqstCode, int rsltCode, Intent data) {
		super.onActivityResult(rqstCode, rsltCode, data);
	}

	private void loadCoupons(final int startFrom) {
		// The loader thread gets a helper of its own, so onPause can't close it mid-read.
		final DBHelper loaderHelper = new DBHelper(this);

		final CouponFetcher rf = new CouponFetcher("ALL", startFrom,
				NUM_RESULTS_PER_PAGE);

		progressDialog = ProgressDialog.show(this, "Loading...", "Please wait",
				true, false);
		// The database is read off the main thread; the thread then closes its helper itself before
		// signalling the handler.
		Thread thread = new Thread() {
			public void run() {
				coupons = rf.getCoupons(loaderHelper);
				loaderHelper.cleanup();
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
}
