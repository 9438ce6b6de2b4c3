/*
 * Robolectric tests drive the WelveRexAPI main screen, its settings screen and its coupon list
 * against a CouponConnect HTTP server that each test starts on a fresh port and stops afterwards.
 * The JVM's HTTP proxy properties point at that same server, so the app's image downloads are
 * answered by it too. The helpers type into the fields and click, then run the main looper until
 * the progress dialog closes, because the SOAP calls and downloads finish off the main thread and
 * post their results back to it. Results are read back from views, the latest alert or toast, and
 * the DBHelper store.
 */
package com.welverex.coupon.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import couponconnect.CouponConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CouponValidatorTest {
	private HttpServer service;

	/** The CouponConnect stand-in; the image hosts are reached through it as a proxy. */
	@Before
	public void startService() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back from getAddress below. The
		// coupon book path is resolved against the working directory, so the tests must run from
		// the project root.
		service = CouponConnect.start(0, Paths.get("stubs/couponconnect/coupons.txt"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
	}

	@After
	public void stopService() {
		// Stopping the server frees its port before the next test starts its own; some tests have
		// already stopped it earlier to force a failed call.
		service.stop(0);
	}

	private WelveRexAPI mainScreen() {
		PrefStore.setGCURL(null, "http://127.0.0.1:" + service.getAddress().getPort() + "/CouponConnect.asmx");
		return Robolectric.setupActivity(WelveRexAPI.class);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// There are at most 1000 passes of about 10 ms, so roughly 10 s. Each pass runs the tasks
		// queued on the main looper, which is where background results such as onPostExecute
		// arrive.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// If the condition is still false when the loop gives up, the test fails here rather than
		// hanging.
		assertTrue(done.getAsBoolean());
	}

	private static void validate(WelveRexAPI main, String number) throws InterruptedException {
		((EditText) main.findViewById(R.id.counpon)).setText(number);
		((EditText) main.findViewById(R.id.amount)).setText("12.50");
		// The wait below dereferences progressDialog, so use this only where the click really
		// starts a call; otherwise progressDialog stays null, as the empty-input test shows.
		main.findViewById(R.id.post_btn).performClick();
		waitFor(() -> !main.progressDialog.isShowing());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String lastAlert(String title) {
		// Only the most recent dialog is checked, so each assertion must come right after the call
		// that raised it.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(alert).getTitle());
		return shadowOf(alert).getMessage().toString();
	}

	private static Intent openFromMenu(WelveRexAPI main, int item) {
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// peekNextStartedActivity returns the started intent without consuming it, or null if
		// nothing was started.
		main.onOptionsItemSelected(menu.findItem(item));
		return shadowOf(main).peekNextStartedActivity();
	}

	@Test
	public void startSeedsSettingsAndShowsMainScreen() {
		// This calls setupActivity directly rather than mainScreen, so no URL is set first and the
		// defaults seeded on start can be seen.
		WelveRexAPI main = Robolectric.setupActivity(WelveRexAPI.class);
		assertEquals(main.getString(R.string.username_def), PrefStore.getGCUsername());
		assertEquals(main.getString(R.string.password_def), PrefStore.getGCPassword());
		assertEquals(WelveRexAPI.PP_COUPON_URL, PrefStore.getGCURL());
		assertEquals(main.getString(R.string.profit_center_def), PrefStore.getGCProfitCenterID());
		for (int id : new int[] { R.id.counpon, R.id.amount, R.id.post_btn, R.id.authen_btn }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, main.findViewById(R.id.result).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.redeem_btn).getVisibility());
	}

	@Test
	public void goodCouponShowsResultAndCodesAndIsStoredValid() throws Exception {
		WelveRexAPI main = mainScreen();
		// The coupon is typed in lower case; the server upper-cases it. Its status "Coupon WX-1001
		// valid for: 10% off Expires: 2099-12-31" is split into the three fields checked below.
		validate(main, "wx-1001");
		View result = main.findViewById(R.id.result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("WX-1001", text(result, R.id.coupon_item));
		assertEquals("Valid for: 10% off", text(result, R.id.valid_for));
		assertEquals("Expires: 2099-12-31", text(result, R.id.expire));
		assertEquals(View.VISIBLE, main.findViewById(R.id.redeem_btn).getVisibility());
		ImageView qr = main.findViewById(R.id.qrcode);
		ImageView barcode = main.findViewById(R.id.qr1Dcode);
		// The QR and barcode images arrive asynchronously through the proxy as generated PNGs, so
		// the test waits for both drawables.
		waitFor(() -> qr.getDrawable() != null && barcode.getDrawable() != null);
		List<Coupon> stored = new DBHelper(main).getAll();
		assertEquals(1, stored.size());
		// The store keeps the number exactly as entered, not the server's upper-cased form.
		assertEquals("wx-1001", stored.get(0).coupon);
		assertEquals("1", stored.get(0).is_valid);
	}

	@Test
	public void unknownCouponShowsServiceStatusAndIsStoredInvalid() throws Exception {
		WelveRexAPI main = mainScreen();
		validate(main, "WX-4040");
		// A refusal status has no "valid for" part, so it is shown as an alert and the result
		// panel stays hidden.
		assertEquals("Coupon WX-4040 not found", lastAlert("Validate"));
		assertEquals(View.GONE, main.findViewById(R.id.result).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.redeem_btn).getVisibility());
		List<Coupon> stored = new DBHelper(main).getAll();
		assertEquals(1, stored.size());
		assertEquals("0", stored.get(0).is_valid);
	}

	@Test
	public void unreachableServiceSaysValidationFailedAndStoresNothing() throws Exception {
		WelveRexAPI main = mainScreen();
		// With the server stopped, the connection is refused, so no status arrives, nothing is
		// shown, and nothing is stored.
		service.stop(0);
		validate(main, "WX-1001");
		assertEquals("Validation failed, please try again", lastAlert("Validate"));
		assertEquals(View.GONE, main.findViewById(R.id.result).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.redeem_btn).getVisibility());
		assertEquals(0, new DBHelper(main).getAll().size());
	}

	@Test
	public void emptyCouponOrAmountGivesToastAndNoCall() {
		WelveRexAPI main = mainScreen();
		main.findViewById(R.id.post_btn).performClick();
		// The coupon is checked before the amount; each empty field stops the action before any
		// call is made.
		assertEquals("Please enter coupon", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.counpon)).setText("WX-1001");
		main.findViewById(R.id.post_btn).performClick();
		assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
		assertNull(main.progressDialog);
	}

	@Test
	public void redeemGivesAuthCodeAndTheCouponCountsRedeemed() throws Exception {
		WelveRexAPI main = mainScreen();
		validate(main, "WX-1002");
		// The first redeem puts WX-1002 in the server's redeemed set. Codes count up from 1000, so
		// the first one is AUTH1001.
		main.findViewById(R.id.redeem_btn).performClick();
		waitFor(() -> !main.progressDialog.isShowing());
		assertTrue(lastAlert("Redeem").matches("AUTH\\d+"));
		validate(main, "WX-1002");
		assertEquals("Coupon WX-1002 already redeemed", lastAlert("Validate"));
		// Validating a good coupon brings the redeem button back for the final failure case.
		validate(main, "WX-1001");
		service.stop(0);
		main.findViewById(R.id.redeem_btn).performClick();
		waitFor(() -> !main.progressDialog.isShowing());
		assertEquals("Redeem failed, please try again", lastAlert("Redeem"));
	}

	@Test
	public void settingsShowStoredValuesAndAChangeReachesTheNextCall() throws Exception {
		WelveRexAPI main = mainScreen();
		// A blank profit center shows the label "Profit Center ID" as its title instead of the
		// value.
		PrefStore.setGCProfitCenterID(main, " ");
		Intent intent = openFromMenu(main, R.id.tab_settings);
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		assertEquals(PrefStore.getGCURL(), settings.findPreference(PrefStore.PREF_CHANGE_URL).getTitle());
		assertEquals("********", settings.findPreference(PrefStore.PREF_CHANGE_PASSWORD).getTitle());
		Preference profitCenter = settings.findPreference(PrefStore.PREF_CHANGE_PROFIT_CENTER_ID);
		assertEquals("Profit Center ID", profitCenter.getTitle());
		// Calling the listener directly stands for a user edit; it both saves the value and
		// updates the title.
		profitCenter.getOnPreferenceChangeListener().onPreferenceChange(profitCenter, "1");
		assertEquals("1", PrefStore.getGCProfitCenterID());
		assertEquals("1", profitCenter.getTitle());
		Preference username = settings.findPreference(PrefStore.PREF_CHANGE_NAME);
		username.getOnPreferenceChangeListener().onPreferenceChange(username, "stranger");
		assertEquals("stranger", PrefStore.getGCUsername());
		assertEquals("stranger", username.getTitle());
		validate(main, "WX-1001");
		// The server refuses a call whose security id, password and profit center don't all match
		// its account, so this access-denied alert shows that the changed settings were sent.
		assertTrue(lastAlert("Validate").startsWith("Access denied"));
	}

	@Test
	public void couponListShowsStoredCouponsAndReturnsThePickedOne() throws Exception {
		WelveRexAPI main = mainScreen();
		Intent intent = openFromMenu(main, R.id.valid);
		assertEquals(CouponList.class.getName(), intent.getComponent().getClassName());
		CouponList list = Robolectric.buildActivity(CouponList.class, intent).setup().get();
		// The list shows a dialog while it loads, so the test waits until it closes before
		// counting rows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getListView().getCount());

		// Only coupon and status are set on these rows; the fields and icons asserted later are
		// derived from them.
		Coupon good = new Coupon();
		good.coupon = "wx-1001";
		good.status = "Coupon WX-1001 valid for: 10% off Expires: 2099-12-31";
		Coupon bad = new Coupon();
		bad.coupon = "wx-4040";
		bad.status = "Coupon WX-4040 not found";
		DBHelper db = new DBHelper(main);
		db.insert(good);
		db.insert(bad);
		db.cleanup();
		// A list is taken through to pause, and the test waits for its list view before building
		// the fresh list that is checked below.
		CouponList paused = Robolectric.buildActivity(CouponList.class, intent).create().start().resume().pause().get();
		waitFor(() -> paused.findViewById(android.R.id.list) != null);
		list = Robolectric.buildActivity(CouponList.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView rows = list.getListView();
		assertEquals(2, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("WX-1001", text(row, R.id.coupon_item));
		assertEquals("Valid for: 10% off", text(row, R.id.valid_for));
		assertEquals("Expires: 2099-12-31", text(row, R.id.expire));
		assertEquals(R.drawable.valid, shadowOf(((ImageView) row.findViewById(R.id.valid_id)).getDrawable()).getCreatedFromResId());
		View other = rows.getAdapter().getView(1, null, rows);
		assertEquals("WX-4040", text(other, R.id.coupon_item));
		// The invalid row's status has no "valid for" part, so that field is hidden.
		assertEquals(View.GONE, other.findViewById(R.id.valid_for).getVisibility());
		assertEquals(R.drawable.invalid, shadowOf(((ImageView) other.findViewById(R.id.valid_id)).getDrawable()).getCreatedFromResId());

		rows.performItemClick(row, 0, 0);
		assertTrue(list.isFinishing());
		// The result is delivered as canceled with no data, yet WX-1001 still shows on the main
		// screen, so the picked coupon does not travel in this intent.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		View result = main.findViewById(R.id.result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("WX-1001", text(result, R.id.coupon_item));
	}
}
