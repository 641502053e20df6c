/*
 * Lists websites from the imp_websites table of the bundled database, sorted by name, and opens
 * ReadActivityLive with the tapped entry's url and name. populate_list copies the rows into
 * topic_data and rebinds the list; it runs on create, on every resume and after a server refresh.
 * Before each of these calls except the first, in onCreate, topic_data is emptied. The options
 * menu either downloads a fresh list through GetDataFromServer, which overwrites the table, or
 * asks for a website and posts it through PostErorrToServer. The database opened in onCreate is
 * closed on back press or destroy.
 */
package com.dravaza.hrquestions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaza.hrquestions.helper.CustomImpNewsListViewAdapter;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;
import com.dravaza.hrquestions.helper.JSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImportantWebsites extends ActionBarActivity {
	private SQLiteDatabase database;
	/**
	 * Backing list for both the adapter and the click handler, with one map per row holding the
	 * keys url, title and id, so list positions index it directly.
	 */
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map = null;

	EditText inputSearch;

	CustomImpNewsListViewAdapter list_adapter;
	LinearLayout layout;
	private ListView listView;

	Context context;
	
	SharedPreferences sharepreference ;
	String version = "1.0";
String  package_name="";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		context = this;
		

		inputSearch = (EditText) findViewById(R.id.inputSearch);
		inputSearch.setVisibility(View.GONE);

		
		getSupportActionBar().setTitle("Impotant Websites");
		
		// The package name selects this app's list on the server; the defaults stay if the lookup
		// fails.
		try {

		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = pInfo.versionName;
		    package_name = pInfo.packageName; 
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		
		// The database name comes from a string resource; this one connection stays open for the
		// activity's life and serves both reading and the refresh's rewrite.
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this,
				getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();	
		populate_list();
		
	}

	/**
	 * Appends to topic_data without clearing it, so callers clear it first; otherwise a resume
	 * would show each of 5 rows twice. A new adapter and click listener are set on every call.
	 */
	public void populate_list()
	{
		// selecting all websites
		String query1 = "SELECT  id,url ,name  FROM imp_websites  ORDER BY name ASC";

		// Column order is id, url, name, so index 2 is the title and index 1 the url. On an empty
		// table, moveToFirst leaves the cursor after the last row and the loop is skipped, giving
		// an empty list.
		Cursor friendCursor1 = database.rawQuery(query1, null);
		friendCursor1.moveToFirst();

		if (!friendCursor1.isAfterLast()) {
			do {
				int id = friendCursor1.getInt(0);
				String title = friendCursor1.getString(2);
				String url = friendCursor1.getString(1);
				
			    map = new HashMap<String, String>();
				
				map.put("url",url);
				map.put("title", title);
				map.put("id", String.valueOf(id));
				topic_data.add(map);
				
			} while (friendCursor1.moveToNext());
		}
		friendCursor1.close();

		
		listView = (ListView) findViewById(R.id.list);
		list_adapter = new CustomImpNewsListViewAdapter(this, topic_data);
		listView.setAdapter(list_adapter);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The position matches topic_data because the adapter was built from that same
				// list.
				String name =	topic_data.get(position).get("title");
				String url =	topic_data.get(position).get("url");
				
				Intent intent = new Intent(getApplicationContext(),
						ReadActivityLive.class);
				intent.putExtra("url", url);
				intent.putExtra("name",name);
				
				startActivity(intent);

			}
		});

		
	}
	/**
	 * Connected when any network typed WIFI or MOBILE reports connected; other types don't count.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.imp_news_link_actions, menu);
	    return super.onCreateOptionsMenu(menu); 
	}
	
	/**
	 * Both actions need a connection; handled items return true and all others go to the
	 * superclass.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem menuItem) {    
	     boolean result = true;
	     switch (menuItem.getItemId()) { 
	     case R.id.update_data: 
	    	 if(haveNetworkConnection())
	 		{
	    		 GetDataFromServer gatedata = new GetDataFromServer();
	 			 gatedata.execute();
	    	 	
	 			 
	 		}
	 		else
	 		{
	 			Toast.makeText(context, "You need to have a working internet !!", Toast.LENGTH_LONG).show();
	 		}
	          break; 
	     case R.id.add_website: 
	    	 if(haveNetworkConnection())
	 		{
	    		 report_a_bug();
	 			 
	 		}
	 		else
	 		{
	 			Toast.makeText(context, "You need to have a working internet !!", Toast.LENGTH_LONG).show();
	 		}
	    	 break; 
	      default: 
	           result = super.onOptionsItemSelected(menuItem); 
	     } 
	     return result; 
	} 
	
	/**
	 * Checks the connection again. The typed text is sent only when the go button is pressed, and
	 * cancel discards it.
	 */
	private void report_a_bug()
	{
		if(haveNetworkConnection())
		{
		// Load a custom layout fot the dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.add_new_website_dialog);
		dialog.setTitle("Report an error in question");
		final EditText input_button = (EditText) dialog
				.findViewById(R.id.dialod_input_error_detail);
		TextView go_to_button = (TextView) dialog
				.findViewById(R.id.b_go_to_button);
		
		TextView cancel_button = (TextView) dialog
				.findViewById(R.id.b_cancel_button);

		dialog.show();

		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		go_to_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// Runs of carriage returns and newlines collapse to one newline, so "a\r\n\r\nb"
				// becomes "a\nb" before posting.
				String explaination = input_button.getText().toString().replaceAll("[\r\n]+", "\n");
				PostErorrToServer gatedata = new PostErorrToServer(explaination);
				gatedata.execute();
				
			}
		});
		}
		else
		{
			Toast.makeText(context, "You need to have a working internet !!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Downloads the website list for this package in English, overwrites the local table and then
	 * reloads the screen.
	 */
	@SuppressLint("SimpleDateFormat")
	class GetDataFromServer extends AsyncTask<Void, Void, Void> 
	{

		int current_server_question_id = 0;
		/**
		 * Built along with the task, so each refresh uses a new GetDataFromServer instance, as an
		 * AsyncTask can be executed only once.
		 */
		ProgressDialog Asycdialog = new ProgressDialog(ImportantWebsites.this);
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			Asycdialog.setMessage("Checking server for Important websites...");
			Asycdialog.setCancelable(true);
			Asycdialog.show();
		

		}

		@Override
		protected Void doInBackground(Void... params) 
		{

			try 
			{
				
				 	String url = "http://api.example/android_apps/hr_interview/imp_website_list.php?package=" +package_name + "&language=eng";
					JSONParser jParser = new JSONParser();
					
					// The reply must be a JSON object with a details array of objects carrying
					// name and url; a missing key throws and marks the update as failed.
					JSONObject json = jParser.readJsonFromUrl(url);
					JSONArray details = json.getJSONArray("details");
					// The stored list is replaced only once the new one has arrived.
					database.execSQL("DELETE from imp_websites");

					// One compiled statement is reused for every row, with its bindings cleared
					// after each insert; the id column is not supplied.
					String query2 = "INSERT INTO  imp_websites ( name, url) VALUES (?, ?)";
					SQLiteStatement stmt = database.compileStatement(query2);

					for (int i = 0; i < details.length(); i++) {
					    JSONObject c = details.getJSONObject(i);
					    
					    String name = c.getString("name");
					    String url_raw = c.getString("url");
					   
					    stmt.bindString(1, name);
					    stmt.bindString(2, url_raw);
					    stmt.execute();
					    stmt.clearBindings();
					}
					stmt.close();
				 	

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Runs even when the download failed, so the list shows what the table now holds
			// before the failure toast appears.
			topic_data.clear();
			populate_list();
			Asycdialog.dismiss();
			if (failed)
				Toast.makeText(context, "Update failed, please try again", Toast.LENGTH_LONG).show();
			

		}
	}
	
	
	
	/**
	 * Posts the text typed in the add-website dialog and reports the outcome with a toast.
	 */
	class PostErorrToServer extends AsyncTask<Void, Void, Void> 
	{
		String error;
		boolean failed = false;
		public PostErorrToServer(String error)
		{
			this.error = error;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			Toast.makeText(ImportantWebsites.this, "Adding website",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// Only ClientProtocolException and IOException set failed; the reply is not inspected,
			// so any completed request counts as success.
			try {
				postdevice_details(error);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (failed)
				Toast.makeText(ImportantWebsites.this, "Your website could not be added, please try again",
						Toast.LENGTH_SHORT).show();
			else
			Toast.makeText(ImportantWebsites.this, "Thanks for adding a website...",
					Toast.LENGTH_SHORT).show();

		}
	}
	
	
	/**
	 * Posts the text as the single web_url form field and reads the reply to the end before
	 * shutting the client down; nothing is returned, so the server's answer has no effect.
	 */
	private void postdevice_details(String web_url) throws ClientProtocolException,
	IOException {	
	final HttpClient myClient = new DefaultHttpClient();
	final HttpPost myConnection = new HttpPost(
		"http://api.example/android_apps/hr_interview/add_a_new_website.php");
	List<BasicNameValuePair> your_string_to_pass = new ArrayList<BasicNameValuePair>();
	
	your_string_to_pass.add(new BasicNameValuePair("web_url",
			web_url));
	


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



	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The check matters because onBackPressed may already have closed the database.
		if (database.isOpen())
			database.close();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
	}

	/**
	 * Also runs right after onCreate, so the first display reads the table a second time into the
	 * cleared list.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		topic_data.clear();
		populate_list();
		
	}

	@Override
	public void onBackPressed() {

		// Closes the database before finishing; the isOpen check in onDestroy then skips a second
		// close.
		super.onBackPressed();
		
		if (database != null) 
			database.close();
		
		finish();
	}

}
