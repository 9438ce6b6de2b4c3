/*
 * Wraps one SQLite table of coupons. The constructor opens a writable database, cleanup closes it,
 * and getDb reopens it lazily on the next use. Writes take their values from a Coupon, and reads
 * build Coupon objects from cursor columns by their position in COLS. A read that throws
 * SQLException prints it and returns null or the rows gathered so far.
 */
package com.welverex.coupon.validator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	/**
	 * Cursor reads rely on these positions: 0 id, 1 coupon, 2 status, 3 is_valid, 4 amount.
	 */
	private static final String[] COLS = new String[] { "_id", "coupon", "status", "is_valid", "amount" };

	public static final String DB_NAME = "welverex_connect";
	public static final String DB_TABLE = "coupons";
	public static final int DB_VERSION = 3;
	public static final String DB_CREATE = "CREATE TABLE "+DB_TABLE+" (" +
			"_id INTEGER PRIMARY KEY, " +
			"coupon TEXT NOT NULL, " +
			"status TEXT, " +
			"is_valid BOOL," +
			"amount TEXT" +
			");";
	
	private final DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		establishDb();
	}
	private void establishDb() {
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}
	/**
	 * A second call does nothing until getDb opens the database again.
	 */
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
	public SQLiteDatabase getDb(){
		establishDb();
		return db;
	}
	public void insert(Coupon coupon) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(COLS[1], coupon.coupon);
		contentValues.put(COLS[2], coupon.status);
		// The stored is_valid comes from parsing status, not from the coupon's is_valid field.
		contentValues.put(COLS[3], coupon.isValid());
		contentValues.put(COLS[4], coupon.amount);
		
		getDb().insert(DB_TABLE, null, contentValues);
	}
	
	public void update(Coupon coupon) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(COLS[1], coupon.coupon);
		contentValues.put(COLS[2], coupon.status);
		contentValues.put(COLS[3], coupon.isValid());
		contentValues.put(COLS[4], coupon.amount);
		
		// Only the row whose _id equals coupon.id is changed.
		getDb().update(DB_TABLE, contentValues, COLS[0] + "=" + coupon.id, null);
	}

	public void delete(long id) {
		getDb().delete(DB_TABLE, COLS[0] + "=" + id, null);
	}

	public Coupon get(String id) {
		Coupon result = null;

		Cursor c = null;

		try {
			// The id is passed as a bound argument; when no row matches, result stays null.
			c = getDb().query(true, DB_TABLE, COLS, "_id = ?", new String[] { id }, null, null, null, null);

			if (c.getCount() > 0) {
				c.moveToFirst();

				result = new Coupon();
				result.id = c.getInt(0);
				result.coupon = c.getString(1);
				result.status = c.getString(2);
				// Unlike getAll, this does not copy is_valid.
				result.amount = c.getString(4);
				
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return result;
	}

	public List<Coupon> getAll() {
		List<Coupon> ret = new ArrayList<Coupon>();

		Cursor c = null;

		try {
			c = getDb().query(DB_TABLE, COLS, null, null, null, null, null);

			// The count is read once and the cursor advances once per row, so each row becomes one
			// Coupon in cursor order.
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				Coupon coupon = new Coupon();
				coupon.id = c.getInt(0);
				coupon.coupon = c.getString(1);
				coupon.status = c.getString(2);
				coupon.amount = c.getString(4);
				coupon.is_valid= c.getString(3);
				
				
				c.moveToNext();
				ret.add(coupon);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return ret;
	}

	
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(DB_CREATE);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and creates it again empty, so stored coupons are
			// lost.
			db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE);
			onCreate(db);
		}
	}
}
