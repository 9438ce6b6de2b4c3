/*
 * Runs the coupon screen. The post button sends a SOAP validate request on a background thread,
 * and a Handler on the UI thread passes the reply's status, stored on the shared Coupon, to
 * onResult. onResult shows the coupon's details and two remotely rendered code images when it is
 * valid, or an alert otherwise, and stores it locally when is_valid is null. Once the details are
 * shown, the redeem button sends a second SOAP request for the same coupon and amount and reports
 * the returned auth code in a dialog. Coupons picked from the list screen re-enter onResult
 * through the application's current coupon.
 */
package com.welverex.coupon.validator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own click listener for all three buttons, and onClick tells them apart by
 * view id.
 */
public class WelveRexAPI extends Activity implements View.OnClickListener {
    EditText couponET, amountET, auth_resultET, post_resultET;
    Button redeem_btn;
    View view;
    String authenCode;
    TextView expire_itemTF,coupon_itemTF,valid_for_itemTF;
    
    // The Coupon we are going to redeem
    Coupon coupon;

    public static final String PP_COUPON_URL =
        	"http://service.example/link/WebService/CouponConnect.asmx";
    /**
     * Each SOAP action string is the namespace, a slash and the method name, so keep the pairs in
     * step if either part changes.
     */
    private static final String PP_SOAP_ACTION =
    	"SMC/SkyMobileValidateCoupon";
    private static final String PP_METHOD = "SkyMobileValidateCoupon";
    private static final String RD_SOAP_ACTION =
    	"SMC/SkyMobileCouponAuth";
    private static final String RD_METHOD = "SkyMobileCouponAuth";
    private static final String NAMESPACE = "SMC";
    
    /**
     * Shared by the validate and redeem calls; each handler dismisses whichever dialog was shown
     * last.
     */
    ProgressDialog progressDialog;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
       
        Button authen_btn = (Button)this.findViewById(R.id.authen_btn);
        authen_btn.setOnClickListener(this);
        Button validate_btn = (Button) this.findViewById(R.id.post_btn);
        validate_btn.setOnClickListener(this);
        
        couponET = (EditText) findViewById(R.id.counpon);
        amountET = (EditText) findViewById(R.id.amount);
        
        auth_resultET = (EditText) findViewById(R.id.auth_result);
        post_resultET = (EditText) findViewById(R.id.post_result);
        
        expire_itemTF = (TextView)findViewById(R.id.expire);
        coupon_itemTF = (TextView)findViewById(R.id.coupon_item);
        valid_for_itemTF = (TextView)findViewById(R.id.valid_for);
        
        // The result panel and the redeem button start hidden and only appear once onResult sees a
        // valid coupon.
        view = findViewById(R.id.result);
        view.setVisibility(View.GONE);
        
        redeem_btn = (Button)findViewById(R.id.redeem_btn);
        redeem_btn.setOnClickListener(this);
        redeem_btn.setVisibility(View.GONE);
    }
    
    private void onResult() {
    	// The coupon may be null when the list screen returns without a current coupon, in which
    	// case nothing changes.
    	if (coupon != null) { 
    		/*
    		 * When the is_valid field is null the coupon is not yet stored locally,
    		 * so it gets inserted to be tracked later on.
    		 * If the coupon is valid its details and codes are shown.
    		 */
    		if(coupon.isValid()) {
    			view.setVisibility(View.VISIBLE);
	    		/*
	    		 * The QR and 1D codes are rendered by remote image services
	    		 */
	    		ImageView qrcode = (ImageView)findViewById(R.id.qrcode);
	    		// Both images load asynchronously, and Uri.encode keeps characters such as spaces
	    		// or ampersands in the code from breaking the query string.
	    		new BitmapDownloaderTask(qrcode).execute(
	    			String.format("http://chart.apis.google.com/chart?chs=150x150&cht=qr&chl=%1$s&choe=ISO-8859-1", Uri.encode(coupon.coupon) )
	    		);
	    		ImageView qr1Dcode = (ImageView)findViewById(R.id.qr1Dcode);
				new BitmapDownloaderTask(qr1Dcode).execute(
				String.format("http://www.racoindustries.com/barcodegenerator/1d/barcode-image.axd?S=Code128&AC=T&BH=0.4&BW=0.02&BBS=None&BM=0.1&C=%1$s&C128CS=Auto&IFMT=Jpeg&QZ=0.1&TM=0.1", Uri.encode(coupon.coupon))
				
				);
	    		
				coupon_itemTF.setText(coupon.coupon.toUpperCase());
				valid_for_itemTF.setText(String.format(getString(R.string.valif_for),coupon.getValidFor()));
				expire_itemTF.setText(String.format(getString(R.string.expires),coupon.getExpires()));
				
	    		redeem_btn.setVisibility(View.VISIBLE);
	    	} else {
	    		view.setVisibility(View.GONE);
				redeem_btn.setVisibility(View.GONE);
	    		// An invalid coupon gets an alert only when is_valid is null, so one reloaded from
	    		// the list screen with is_valid already set stays silent.
	    		if(coupon.is_valid == null) {
	    			alert(coupon.status);
	    		}
	    	}
    		
    		// This runs after either branch, so a freshly validated coupon is recorded whether or
    		// not it turned out valid.
    		if(coupon.is_valid == null) {
    			DBHelper db = new DBHelper(this);
		    	db.insert(coupon);
				db.cleanup();
    		}
		}
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// This part deals with our Intent result
		if(requestCode == 1) {
			coupon = WelveRexApplication.getInstance().getCurrCounpon();
			onResult();
		}
		
		if(requestCode == 2) {
			coupon = WelveRexApplication.getInstance().getCurrCounpon();
			onResult();
		}
	}
	
    public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		
		switch (item.getItemId()) {
		
		case R.id.tab_settings:
			intent = new Intent();
			intent.setClass(this,Settings.class);
			startActivity(intent);
			break;
		case R.id.valid:
			intent = new Intent();
			intent.setClass(this,CouponList.class);
			// Request code 1 makes onActivityResult load the chosen coupon.
			startActivityForResult(intent,1);
			break;
		default:
		}
		return super.onOptionsItemSelected(item);
	}
    
	public void onClick(View v) {
		if(v.getId()==R.id.redeem_btn ) {
			redeem();
		}
		
		// Because && short-circuits, validate and its toasts run only for the post button.
		if(v.getId()==R.id.post_btn && validate()) {
			
			// A new Coupon replaces the previous one on each press, and the background thread
			// later writes its status into this object.
			coupon = new Coupon();
			coupon.coupon = couponET.getText().toString();
			coupon.amount = amountET.getText().toString();
			
			// Hide the previous result while validating
			view.setVisibility(View.GONE);
			postpayment();
		}
	}
	
	/*
	 * This will display the result we get on the redeem action
	 */
	String redeem_result = "";
	/**
	 * Reads redeem_result, which the redeem thread fills in before re_handler calls this on the UI
	 * thread.
	 */
	private void alertRedeem() {
		new AlertDialog.Builder(this)
    	.setTitle("Redeem")
    	.setMessage(redeem_result)
    	
    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		// The listener is empty because the dialog's positive button closes the dialog by
    		// itself.
    		public void onClick(DialogInterface dialog, int whichButton) {
    			
    		}
    	})
    	
    	.show();
	}
	
	/*
	 * This will display the result we get on the validate action
	 */
	private void alert(String s) {
		new AlertDialog.Builder(this)
    	.setTitle("Validate")
    	.setMessage(s)
    	
    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			
    		}
    	})
    	
    	.show();
	}
	
	/**
	 * Trimming makes whitespace-only input count as empty, so "  " in the coupon field shows
	 * "Please enter coupon". Only the first empty field is reported.
	 */
	public boolean validate(){
		boolean flag=true;

		if (couponET.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Please enter coupon", Toast.LENGTH_SHORT).show();
			flag=false;
		} else if(amountET.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
			flag=false;
		}
 
		return flag;
	}
	
	/*
	 * The redeem call runs on a background thread.
	 */
	private void redeem() {
        // Employee, check number, pre-tax amount and coupon type are always sent as "0"; only
        // credentials, profit center, amount and coupon number vary.
        SoapObject request = new SoapObject(NAMESPACE, RD_METHOD);
        request.addProperty("SecurityID", PrefStore.getGCUsername());
        request.addProperty("SecurityPassword", PrefStore.getGCPassword());
        request.addProperty("EmployeeId", "0");
        request.addProperty("ProfitCenterId", PrefStore.getGCProfitCenterID());
        request.addProperty("CheckNumber", "0");
        // The amount is sent exactly as typed, with no numeric parsing.
        request.addProperty("TotalAmount", coupon.amount);
        request.addProperty("CouponNum", coupon.coupon);
        request.addProperty("PreTaxAmount", "0");
        request.addProperty("CouponType", "0");
    
        Log.i(getClass().getSimpleName(), "REQUEST: " + RD_METHOD);

        final SoapSerializationEnvelope envelope = 
            new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 shape the SOAP 1.1 envelope the way a .NET service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        
        // The endpoint comes from preferences on every call, so a changed setting applies to the
        // next request.
        final HttpTransportSE androidHttpTransport = new HttpTransportSE(PrefStore.getGCURL());
        
        // The dialog is indeterminate and not cancelable, which blocks further input until the
        // handler dismisses it.
        progressDialog = ProgressDialog.show(this, "Redeeming...", "Please wait", true, false);
        progressDialog.show();
        
        Runnable run = new Runnable(){
        	public void run(){
        		try{
        			// This network call blocks, which is why it runs off the UI thread.
        			androidHttpTransport.call(RD_SOAP_ACTION, envelope);
        			SoapObject result = (SoapObject)envelope.getResponse();
        			Log.i(getClass().getSimpleName(), "RESPONSE: " + result.toString());
        			
        			// A reply without AuthCode throws here, so the user sees the fallback message
        			// instead.
        			redeem_result = result.getProperty("AuthCode").toString() ;
        		}catch(Exception e){
        			e.printStackTrace();
        			redeem_result = "Redeem failed, please try again";
        		}
        		finally{
        			/*
        			 * need to send a message to the handler to tell it we are done
        			 */
        			re_handler.sendEmptyMessage(0);
        		}    		
        	}
        };

        new Thread(run).start();		
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private final Handler re_handler = new Handler() {
	    @Override
	    /*
	     * What we do when the thread is done
	     */
	   public void handleMessage (Message msg) {
	       progressDialog.dismiss();
	       alertRedeem();
	   }
	};
	
	private final Handler handler = new Handler() 
    {
	    @Override
	    /*
	     * What we do when the thread is done
	     */
	   public void handleMessage (Message msg) {
	       // status is only set by a successful call, so a null status means the request failed.
	       progressDialog.dismiss();
	       // A failed call leaves the status unset: the coupon is neither judged nor stored
	       if (coupon.status == null) {
	    	   redeem_btn.setVisibility(View.GONE);
	    	   alert("Validation failed, please try again");
	       } else {
	    	   onResult();
	       }
	   }
	};
	
	/*
	 * The validate call runs on a background thread.
	 */
    private void postpayment(){
        SoapObject request = new SoapObject(NAMESPACE, PP_METHOD);
        request.addProperty("SecurityID", PrefStore.getGCUsername());
        request.addProperty("SecurityPassword", PrefStore.getGCPassword());
        request.addProperty("ProfitCenterId", PrefStore.getGCProfitCenterID());
        // The coupon number is read from the field again rather than from coupon.coupon; both hold
        // the text taken on the same click.
        request.addProperty("CouponNum", couponET.getText().toString());
    
        final SoapSerializationEnvelope envelope = 
            new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        

        Log.i(getClass().getSimpleName(), "REQUEST: " + PP_METHOD);
        
        envelope.setOutputSoapObject(request);
          
        final HttpTransportSE androidHttpTransport = new HttpTransportSE(PrefStore.getGCURL());
        
        progressDialog = ProgressDialog.show(this, "Validating...", "Please wait", true, false);
        progressDialog.show();
        
        Runnable run = new Runnable(){
        	public void run(){
        		try{
        			androidHttpTransport.call(PP_SOAP_ACTION, envelope);
        			SoapObject result = (SoapObject)envelope.getResponse();
        			
        			Log.i(getClass().getSimpleName(), "RESPONSE: " + result.toString());
        			
        			// If anything above throws, status keeps its prior value and the handler
        			// treats a null as a failed call.
        			coupon.status = result.getProperty("status").toString();
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        		finally{
        			/*
        			 * need to send a message to the handler to tell it we are done
        			 */
        			handler.sendEmptyMessage(0);
        		}
        	}
        };

        // A new thread is started for each press; the non-cancelable dialog keeps a second request
        // from starting meanwhile.
        new Thread(run).start();
    }
}
