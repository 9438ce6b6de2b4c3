/*
 * Turns a list of Coupon rows into list-view rows, inflating a fresh coupon_item view for each
 * position. Valid coupons fill the valid-for and expiry texts from the parsed status and show the
 * valid image. Others hide both texts and show the invalid image.
 */
package com.welverex.coupon.validator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private final Context context;
	private final List<Coupon> coupons;
	/**
	 * Reassigned on each getView call to the coupon being drawn; it carries nothing from one call
	 * to the next.
	 */
	private Coupon coupon; 
	public CouponAdapter(Context c, List<Coupon> couponList) {
		context = c;
		coupons = couponList;
	}
	
	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		coupon = coupons.get(position);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new view is inflated on every call and convertView is never reused, so each row starts
		// with both text views visible and hiding them cannot spill into another row.
		View layout = inflater.inflate(R.layout.coupon_item, null);
       
        ImageView valid_v = (ImageView) layout.findViewById(R.id.valid_id);
        
        TextView coupon_v = (TextView) layout.findViewById(R.id.coupon_item);
        // The coupon column is NOT NULL in the table, so coupons read through getAll carry text
        // here.
        coupon_v.setText(coupon.coupon.toUpperCase());
        
        TextView expire_v = (TextView) layout.findViewById(R.id.expire);
        TextView valid_for_v = (TextView) layout.findViewById(R.id.valid_for);
        if (coupon.isValid()) {
        	valid_for_v.setText(String.format(WelveRexApplication.getInstance().getString(R.string.valif_for), coupon.getValidFor()));
            expire_v.setText(String.format(WelveRexApplication.getInstance().getString(R.string.expires), coupon.getExpires()));
            valid_v.setImageResource(R.drawable.valid);
        } else {
        	valid_for_v.setVisibility(View.GONE);
        	expire_v.setVisibility(View.GONE);
        	valid_v.setImageResource(R.drawable.invalid);
        }
		return layout;
	}
	
}
