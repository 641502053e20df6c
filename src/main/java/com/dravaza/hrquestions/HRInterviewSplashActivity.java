/*
 * Shows a splash screen and then opens MainActivity, registering the device for Google Cloud
 * Messaging on the way when no usable registration ID is stored. onCreate reads the stored ID
 * through getRegistrationId. If an ID exists, or there is no Wi-Fi or mobile connection, a
 * 1.5-second timer opens MainActivity. Otherwise registerGCM starts a background task that
 * registers, posts device details to the app server and stores the ID with the app version code
 * only after the server answers with a numeric user id. Errors go to a separate endpoint, and both
 * background tasks open MainActivity when they finish.
 */
package com.dravaza.hrquestions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HRInterviewSplashActivity extends ActionBarActivity {
	
	/**
	 * Application context set in onCreate; the background tasks use it for the content resolver
	 * and the GCM instance, so onCreate must run before them.
	 */
	Context context;
	AsyncTask<Void, Void, String> shareRegidTask;
	/**
	 * Registration ID shared by onCreate, registerGCM and the background task, which overwrites it
	 * from its worker thread.
	 */
	String GCM_regId;
	/**
	 * Default preferences that receive the server's user id and profile fields; the registration
	 * ID lives in a separate class-named preferences file.
	 */
	SharedPreferences sharepreference ;

	public static final String REG_ID = "regId";
	private static final String APP_VERSION = "appVersion";
	
	static final String TAG = "Register Activity";
	 GoogleCloudMessaging gcm;
	 CountDownTimer timer;
	 /**
	  * versionName and packageName are sent with every post; these defaults stay if the package
	  * lookup fails.
	  */
	 String version = "1.0";
	 String  package_name="";
	 /**
	  * Text of the last failure, filled in before postErrorToServer runs, which sends it as the
	  * error field.
	  */
	 String error = "";
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_gk_splash);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		context = getApplicationContext();
		sharepreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		
		try {

		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = pInfo.versionName;
		    package_name = pInfo.packageName; 
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		
		// Fires once after 1500 ms and its 500 ms ticks do nothing; it is started only on paths
		// where no background task will open MainActivity.
		timer = new CountDownTimer(1500, 500) 
		{

		     public void onTick(long millisUntilFinished) {
		     }

		     public void onFinish()		     
		     {
		    	 	Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
				startActivity(intent);
		     }

		};
		
		// An empty result means no ID was stored or it was stored under another version code, so
		// registration runs again.
		GCM_regId = getRegistrationId(context);
		
		if(TextUtils.isEmpty(GCM_regId))
		{
			// With a connection, navigation is left to the background task's onPostExecute;
			// without one, registration is skipped for this launch and the timer moves on.
			if(haveNetworkConnection())
			{
				try{
					GCM_regId = registerGCM();
				}
				catch(Exception e)
				{
					// Only the stack frames are sent, not the message; SendErrorToServer opens
					// MainActivity once the post is done.
					error = Arrays.toString(e.getStackTrace());
					SendErrorToServer();
				}
			}
			else
			{
				timer.start();
			}
		}
		else
		{
			timer.start();
		}
		
		
	}
	
	/**
	 * True when any network typed WIFI or MOBILE reports connected; networks of other types are
	 * not counted.
	 */
	private boolean haveNetworkConnection() 
	{
	    boolean connected = false;
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;
	    
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    if(haveConnectedWifi || haveConnectedMobile)
	    {
	    	connected = true;
	    }
	    
	    return connected;
	}
	/**
	 * Posts the registration ID, ANDROID_ID, Google account name, SDK level, maker-model string
	 * and app details as a form, then joins the reply lines without separators. The reply must be
	 * a bare integer user id. For a reply of " 42 ", the trimmed text parses to 42, which is saved
	 * with fixed name and location values, and true is returned. A non-numeric reply returns
	 * false, which keeps the registration ID from being stored.
	 */
	private Boolean postdevice_details() throws ClientProtocolException,
	IOException {	
int user_id;
final HttpClient myClient = new DefaultHttpClient();
final HttpPost myConnection = new HttpPost(
	"https://api.example/push_notification/postuserdata.php");
List<BasicNameValuePair> your_string_to_pass = new ArrayList<BasicNameValuePair>();
String deviceId = android.provider.Settings.Secure.getString(
		context.getContentResolver(),
		android.provider.Settings.Secure.ANDROID_ID);
your_string_to_pass.add(new BasicNameValuePair("gcm_regid", GCM_regId));
your_string_to_pass.add(new BasicNameValuePair("device_id",
		deviceId));

your_string_to_pass.add(new BasicNameValuePair("email",
		getUserEmail()));
your_string_to_pass.add(new BasicNameValuePair("android_version",
		String.valueOf(android.os.Build.VERSION.SDK_INT)));
String mobile_version =  (android.os.Build.MANUFACTURER+"-"+android.os.Build.MODEL).trim();
your_string_to_pass.add(new BasicNameValuePair("mobile_version",
		mobile_version));

your_string_to_pass.add(new BasicNameValuePair("app_name",getResources().getString( R.string.app_name)));
your_string_to_pass.add(new BasicNameValuePair("app_package",package_name));
your_string_to_pass.add(new BasicNameValuePair("app_version", version));

UrlEncodedFormEntity entity = new UrlEncodedFormEntity(your_string_to_pass);
myConnection.setEntity(entity);
HttpResponse myResponse;
myResponse = myClient.execute(myConnection);
String data;
BufferedReader reader = new BufferedReader(
		new InputStreamReader(myResponse.getEntity().getContent()));
String l;
StringBuilder sb = new StringBuilder();
while ((l = reader.readLine()) != null) {
	sb.append(l);
}
reader.close();
myClient.getConnectionManager().shutdown();
data = sb.toString();
Boolean normal = true;
try {

	user_id = Integer.parseInt(data.trim());
	SharedPreferences.Editor editor = sharepreference
			.edit();
	editor.putInt("user_id", user_id);
	editor.putString("username", "AppUser");
	editor.putString("useremail",
			getUserEmail());
	editor.putString("userlocation", "India");
	editor.commit();
	normal = true;
	Log.d("Returned from app server", data.trim());
} catch (NumberFormatException e) {

	System.out.println("error");
	normal = false;

}
return normal;
}
	
	/**
	 * Looks the ID up again and starts registerInBackground when it is empty, then returns at once
	 * with whatever GCM_regId holds; the task assigns the registered value later from its own
	 * thread.
	 */
	public String registerGCM()
	{
		gcm = GoogleCloudMessaging.getInstance(this);
		  GCM_regId = getRegistrationId(context);
			
			if (TextUtils.isEmpty(GCM_regId)) 
			{
				registerInBackground();
			} 

		
		return GCM_regId;
	}
	
	
	/**
	 * A missing ID and a version-code mismatch both yield "". The Integer.MIN_VALUE default makes
	 * an ID saved without a version count as stale. For example, stored code 3 with installed code
	 * 4 returns "", so registration runs again after an update.
	 */
	private String getRegistrationId(Context context) 
	{
		// Check if there is a reg id stored previously. This needs to be stored
				//  in shared preferences which is accessible across multiple activities.
				final SharedPreferences prefs = getSharedPreferences(
						HRInterviewSplashActivity.class.getSimpleName(),
						Context.MODE_PRIVATE);
				String registrationId = prefs.getString(REG_ID, "");
				
				if (registrationId.isEmpty()) {
					return "";
				}
				
				// Check if app was updated; if so, it must clear the registration ID
			    // since the existing regID is not guaranteed to work with the new app version.
				int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
				int currentVersion = getAppVersion(context);
				if (registeredVersion != currentVersion) {
					return "";
				}
				return registrationId;
	}
	
	
	/**
	 * Returns the versionCode that getRegistrationId compares; a failed lookup of the app's own
	 * package is rethrown unchecked.
	 */
	private static int getAppVersion(Context context) 
	{
		
		try {
			 
		    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    // should never happen
		    throw new RuntimeException(e);
		}

	}
	
	/**
	 * Registration, the device post and storing the ID run in sequence on one worker thread, and
	 * the UI is touched only in onPostExecute.
	 */
	private void registerInBackground() 
	{

		new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					GCM_regId = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + GCM_regId;
				} catch (IOException ex) {
					// The error is posted synchronously on this same thread. GCM_regId keeps its
					// earlier value, so the store below is skipped when that value is empty.
					msg = "Error :" + ex.getMessage();
					error = msg;
					try {
						postErrorToServer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				try 
				{
					// Kept only once the server has the device, so a failed post is retried at the next launch.
					if(!TextUtils.isEmpty(GCM_regId) && postdevice_details())
						storeRegistrationId(context, GCM_regId);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Hides the loading panel and opens MainActivity whether or not registration
				// succeeded; the isFinishing check avoids starting it after onPause has already
				// finished this activity.
				LinearLayout my_progess = (LinearLayout)findViewById(R.id.loadingPanel);
				my_progess.setVisibility(View.GONE);
				
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				if (!isFinishing())
					startActivity(intent);
				
				
			}
		}.execute(null, null, null);

	}	
	
	/**
	 * Posts the error text on a worker thread, ignoring any failure, then leaves the splash the
	 * same way registerInBackground does; this is the path taken when registerGCM throws.
	 */
	private void SendErrorToServer()
	{
		new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params) {
				try 
				{
					postErrorToServer();
					
				} catch (Exception e) {
					
				}
				return null;
			}

			@Override
			protected void onPostExecute(String msg) {
				LinearLayout my_progess = (LinearLayout)findViewById(R.id.loadingPanel);
				my_progess.setVisibility(View.GONE);
				
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				if (!isFinishing())
					startActivity(intent);
				
				
			}
		}.execute(null, null, null);
	}

	
	/**
	 * Sends the same form as postdevice_details, without the registration ID and email but with
	 * the error field; the reply is read to the end before the connection manager shuts down.
	 */
	private void postErrorToServer() throws ClientProtocolException,
	IOException {	

final HttpClient myClient = new DefaultHttpClient();
final HttpPost myConnection = new HttpPost(
	"https://api.example/push_notification/posterrordata.php");
List<BasicNameValuePair> your_string_to_pass = new ArrayList<BasicNameValuePair>();
String deviceId = android.provider.Settings.Secure.getString(
		context.getContentResolver(),
		android.provider.Settings.Secure.ANDROID_ID);
your_string_to_pass.add(new BasicNameValuePair("device_id",
		deviceId));

your_string_to_pass.add(new BasicNameValuePair("android_version",
		String.valueOf(android.os.Build.VERSION.SDK_INT)));
String mobile_version =  (android.os.Build.MANUFACTURER+"-"+android.os.Build.MODEL).trim();
your_string_to_pass.add(new BasicNameValuePair("mobile_version",
		mobile_version));
your_string_to_pass.add(new BasicNameValuePair("error",
		error));

your_string_to_pass.add(new BasicNameValuePair("app_name",getResources().getString( R.string.app_name)));
your_string_to_pass.add(new BasicNameValuePair("app_package",package_name));
your_string_to_pass.add(new BasicNameValuePair("app_version", version));

UrlEncodedFormEntity entity = new UrlEncodedFormEntity(your_string_to_pass);
myConnection.setEntity(entity);
HttpResponse myResponse;
myResponse = myClient.execute(myConnection);
BufferedReader reader = new BufferedReader(
		new InputStreamReader(myResponse.getEntity().getContent()));
String l;
StringBuilder sb = new StringBuilder();
while ((l = reader.readLine()) != null) {
	sb.append(l);
}
reader.close();
myClient.getConnectionManager().shutdown();

}


	
	
	/**
	 * Writes the ID and the current version code together into the file getRegistrationId reads;
	 * commit writes synchronously on the caller's thread, which here is the worker thread.
	 */
	private void storeRegistrationId(Context context, String regId) 
	{
		final SharedPreferences prefs = getSharedPreferences(
				HRInterviewSplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Returns the name of the first account whose type is com.google, "" when the device has no
	 * accounts, and null when none is a Google account or the lookup throws.
	 */
	private String getUserEmail() {
		try {
			AccountManager manager = AccountManager.get(this);
			Account[] accounts = manager.getAccounts();
			String possibleEmail = "";
			Log.e("", "Size: " + accounts.length);
			if(accounts.length == 0)
			{
				return possibleEmail;
			}
			else
			{
				for (Account account : accounts) {
				possibleEmail = account.name; // The user's ID/email is the name generally
				String type=account.type;
				if (type.equals("com.google")) {
					Log.e("", "Emails: " + possibleEmail);
					return possibleEmail;
				}
				}

			}
			
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * The splash pauses as soon as MainActivity comes to the front, so the timer is cancelled and
	 * the splash finished at that point.
	 */
	@Override
	 protected void onPause() {
	  super.onPause();
	  timer.cancel();
	  finish();
	 }
	  
	 /** Called when leaving the activity */
	 @Override
	 public void onBackPressed() {
	  super.onBackPressed();
	  finish();
	 }

}
