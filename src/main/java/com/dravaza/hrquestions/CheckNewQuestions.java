/*
 * Acts as a splash screen that, when a network is up and no successful check is stored for today,
 * pulls new answers, new questions and current like counts from a server into the local SQLite
 * database, while showing a random quote that changes every ten seconds. onCreate compares the
 * stored "last_check_date" with today and either starts GetDataFromServer and the load_new_app
 * thread together or opens OnlineQuizPushTypeSelect at once. The task reads the highest stored
 * server_id values on the UI thread, downloads everything above them in the background, then
 * closes the database, records the date only on success and moves on. load_new_app separately
 * stores details of one promoted app in the default shared preferences and sets "diaplay_ads".
 */
package com.dravaza.hrquestions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;
import com.dravaza.hrquestions.helper.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CheckNewQuestions extends ActionBarActivity {

	   /**
	    * Opened in onPreExecute, written by doInBackground and closed in onPostExecute, so it is
	    * only usable while a download task runs.
	    */
	   private SQLiteDatabase database;
	   /**
	    * current_server_question_id is the highest stored question server_id, or 0 for an empty
	    * table, and is sent as the starting point of the question request.
	    * total_questions_downloaded counts answers plus questions inserted: 3 answers and 2
	    * questions give 5.
	    */
	   int total_questions_downloaded = 0,current_server_question_id = 0;
	   /**
	    * Assigned in onCreate on the UI thread and again inside load_new_app to the same default
	    * preferences; onPostExecute writes through it.
	    */
	   SharedPreferences sharepreference;
	   RelativeLayout loadingPanel;
	   TextView tv_randon_quote;
	   Button skip_now;
	   Context context;
	   Thread load_new_app,quotesChanger;
	   
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_new_question);
		context = this;
		
		// Reads only the first entry of the "newapp" array, stores its fields in preferences and
		// decides whether "diaplay_ads" is "yes" or "no".
		load_new_app = new Thread(){
	        private static final String TAG_ARRAY = "newapp";
	        private static final String TAG_NAME = "name";
			private static final String TAG_PACKAGE = "package_name";
			private static final String TAG_TAGLINE = "tag_line";
			 private static final String TAG_ICONURl = "icon_url";
			  private static final String TAG_LAUNCH = "launch_date";
			private static final String FUll_URL = "full_url";
			private static final String TAG_ID = "id";
	 
	        private String url = "http://questionbank.example/new_apps_api/get_new_app_details.php?package=com.dravaza.examGK";
	        JSONArray user = null;
			@Override
	        public void run(){
	    
		    	
		    	// Creating JSON Parser instance
				JSONParser jParser = new JSONParser();
		 
				// getting JSON string from URL
				JSONObject json;
				try {
					json = jParser.readJsonFromUrl(url);
					user = json.getJSONArray(TAG_ARRAY);
					// An empty array makes this throw; the catch below then leaves all preferences
					// unchanged because commit is never reached.
					JSONObject c = user.getJSONObject(0);
					
					int id = Integer.parseInt(c.getString(TAG_ID));
					String name = c.getString(TAG_NAME);
					String package_name = c.getString(TAG_PACKAGE);
					String tag_line = c.getString(TAG_TAGLINE);
					String icon_url = c.getString(TAG_ICONURl);
					String launch_date = c.getString(TAG_LAUNCH);
					String full_url = c.getString(FUll_URL);
					
					sharepreference = PreferenceManager.getDefaultSharedPreferences(context);
				      SharedPreferences.Editor editor = sharepreference.edit();
				      
				      // The default of 0 means that, on a first run, any positive id counts as a
				      // new app.
				      int old_id = sharepreference.getInt("id", 0);
				      int numberOfNewAppDislay = sharepreference.getInt("numberofnewappdisplayed", 0);
				      
				      // Trace: stored id 5 and received id 7 gives "yes" and resets the counter to
				      // 0; received 5 with a counter of 4 gives "yes"; with a counter of 5 it
				      // gives "no". The counter is only read or reset here.
				      if(id > old_id){
				    	  editor.putString("diaplay_ads","yes");
				    	  editor.putInt("numberofnewappdisplayed", 0);
				      }
				      else if(id == old_id && numberOfNewAppDislay<=4){
				    	  editor.putString("diaplay_ads","yes");
				      }
				      else{
				    	  editor.putString("diaplay_ads","no");
				      }
				      
				      // The id is stored after the decision, so the next run compares against the
				      // id just received.
				      editor.putInt("id", id);
					  editor.putString("name", name);
					  editor.putString("package_name", package_name);
					  editor.putString("tag_line", tag_line);
					  editor.putString("icon", icon_url);
					  editor.putString("launch_date", launch_date);
					  editor.putString("full_url", full_url);
					  editor.commit();
				      
				
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		};
		
		
		skip_now = (Button) findViewById(R.id.b_skip_this);
		loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
		tv_randon_quote = (TextView) findViewById(R.id.tv_random_quote);
		// The first quote is read synchronously from quotes.db before any thread starts.
		tv_randon_quote.setText(random_quote());
		// The yyyy-MM-dd text changes once per local calendar day and is compared by equality with
		// the stored value.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String current_date = dateFormat.format(cal.getTime());
        
        sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
		// "never" can't match a formatted date, so the first online launch always downloads.
		String last_check_date = sharepreference.getString("last_check_date", "never");
		
		if(haveNetworkConnection() && !last_check_date.equalsIgnoreCase(current_date)){
		   GetDataFromServer gatedata = new GetDataFromServer();
		   gatedata.execute();
		   // Both background jobs run in parallel; neither waits for the other, and only the task
		   // drives the move to the next screen.
		   load_new_app.start();
		}
		else{
		  Intent intent = new Intent(getApplicationContext(), OnlineQuizPushTypeSelect.class);
	      startActivity(intent);
		}
		
		// Skip opens the next screen without cancelling the task; onPause then finishes this
		// activity, which onPostExecute checks through isFinishing.
		skip_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), OnlineQuizPushTypeSelect.class);
			      startActivity(intent);
			}
		});

		quotesChanger = new Thread(new Runnable() {
			public void run() {

				while (true) {
					try {
						// Interrupting the sleep returns from the catch, but the finally block
						// still runs first, so one more swap is posted before the thread ends.
						Thread.sleep(1000*10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Interrupted when the screen is destroyed.
						return;
					}
					finally{

						// Views may only be changed on the UI thread, so each swap is posted to
						// the quote view's queue.
						tv_randon_quote.post(new Runnable() {
							

							@Override
							public void run() {

								// moveRight slides the text one own width to the right; moveLeft
								// brings it from one width to the left back into place; each lasts
								// 300 ms.
								TranslateAnimation moveRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,  0.0f);
								final TranslateAnimation moveLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,  0.0f);
		
								moveLeft.setDuration(300);
								moveLeft.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										tv_randon_quote.setVisibility(View.INVISIBLE);
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										tv_randon_quote.setText(random_quote());
										tv_randon_quote.setVisibility(View.VISIBLE);
									}
								});

								moveRight.setDuration(300);
								moveRight.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										tv_randon_quote.setVisibility(View.INVISIBLE);
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										// Starting moveLeft here chains the two slides; each cycle
										// sets two quotes, one here and another when moveLeft
										// ends, and each call reopens quotes.db on the UI thread.
										tv_randon_quote.startAnimation(moveLeft);
										tv_randon_quote.setText(random_quote());
										tv_randon_quote.setVisibility(View.VISIBLE);
									}
								});
								
								tv_randon_quote.startAnimation(moveRight);

							}
						});
					}

				}

			}
		});

		quotesChanger.start();
		
	}
	
	 /**
	  * Returns one random quote body, or an empty string when the quotes table has no rows; LIMIT
	  * 1 means the loop runs at most once.
	  */
	 public String random_quote(){
		String final_quote = "";
		ExternalDbOpenHelper quotesHelper = new ExternalDbOpenHelper(this,"quotes.db");
        SQLiteDatabase quotesDatabase = quotesHelper.openDataBase();
        String query = "SELECT body from quotes  Order BY random() LIMIT 1";
		   Cursor quotesCursor = quotesDatabase.rawQuery(query, null);
		   quotesCursor.moveToFirst();
		   if(!quotesCursor.isAfterLast()){
			   do{
				   final_quote = quotesCursor.getString(0);
			   }while (quotesCursor.moveToNext());
		   }
		   quotesCursor.close();
		   quotesDatabase.close();
		   
		   
		 return final_quote;  
	 }
	
    /**
     * True when any network reported as WIFI or MOBILE is connected; other network types are
     * ignored.
     */
    private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}

	
/**
 * Inner class that reads and writes the activity's fields, so it must run while the activity
 * exists.
 */
class GetDataFromServer extends AsyncTask<Void, Void, Void>{
	int current_answer_id=0;
	boolean failed = false;
 protected void onPreExecute(){
    	
    	super.onPreExecute();	
        loadingPanel.setVisibility(View.VISIBLE);
		// The database name comes from resources, and the connection stays open until
		// onPostExecute.
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(CheckNewQuestions.this,getResources().getString(R.string.database_name));
    	database = dbOpenHelper.openDataBase();
    	// Descending order with LIMIT 1 yields the highest server_id, so only rows the server
    	// lists above it are requested.
    	String query ="Select server_id  FROM questions  ORDER BY server_id DESC LIMIT 1";
    	Cursor friendCursor = database.rawQuery(query, null);
    	friendCursor.moveToFirst();
    	if (!friendCursor.isAfterLast()){
    		do {
    			current_server_question_id = friendCursor.getInt(0);
    		} while (friendCursor.moveToNext());
    	}
    	else
    		current_server_question_id = 0;
    		
    	friendCursor.close();
    	
    	
    	String query2 ="Select server_id  FROM answers  ORDER BY server_id DESC LIMIT 1";
    	Cursor friendCursor2 = database.rawQuery(query2, null);
    	friendCursor2.moveToFirst();
    
    	if (!friendCursor2.isAfterLast()){
    		do {
    			current_answer_id = friendCursor2.getInt(0);
    		} while (friendCursor2.moveToNext());
    	}
    	else
    		current_answer_id = 0;
    		
    	friendCursor2.close();
         
    	 
    }

	/**
	 * Runs answers, then questions, then likes. Any exception skips the remaining steps but keeps
	 * rows already inserted, since no transaction wraps them; the next check then starts from the
	 * new highest server_id values.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			
			int counter = 0;
			  // If the highest stored answer server_id is 120, the request ends with
			  // current_question=120.
			  String url_answers = "http://questionbank.example/android_apps/hr_interview/get_inteview_answers.php?current_question="+current_answer_id;
			  JSONParser jParser_answer = new JSONParser();

				// getting JSON string from URL
				JSONObject json_answer;
				json_answer = jParser_answer.readJsonFromUrl(url_answers);
				
				JSONArray details_answers = json_answer.getJSONArray("answer_details");
				String query_answer = "INSERT INTO  answers ( server_id,que_id,user_name,user_id,answer,likes,dislikes,date) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
				// Compiled once and reused for every row; clearBindings resets the parameters
				// before the next row is bound.
				SQLiteStatement stmt_answer = database.compileStatement(query_answer);
				for(int i = 0; i < details_answers.length(); i++){
					counter++;
					 JSONObject c_aswer = details_answers.getJSONObject(i);
				      // Ids arrive as strings; a non-numeric value throws NumberFormatException,
				      // which sets failed below.
				      int server_id = Integer.parseInt(c_aswer.getString("id"));
				      int que_id= Integer.parseInt(c_aswer.getString("que_id"));
				      String user_name = c_aswer.getString("user_name");
				      int user_id= Integer.parseInt(c_aswer.getString("user_id"));
				      String answer = c_aswer.getString("answer");
				      String date = c_aswer.getString("date");
				      int likes= Integer.parseInt(c_aswer.getString("likes"));
				      int dislikes= Integer.parseInt(c_aswer.getString("dislikes"));
				      
				      stmt_answer.bindDouble(1, server_id);
				      stmt_answer.bindDouble(2, que_id);
				      stmt_answer.bindString(3, user_name);
				      stmt_answer.bindDouble(4, user_id);
				      stmt_answer.bindString(5, answer);
				      stmt_answer.bindDouble(6, likes);
				      stmt_answer.bindDouble(7, dislikes);
				      stmt_answer.bindString(8, date);
				      stmt_answer.execute();
				      stmt_answer.clearBindings();
				      
				}
		      
			  String url = "http://questionbank.example/android_apps/hr_interview/get_inteview_questions.php?current_question="+current_server_question_id;
			  JSONParser jParser = new JSONParser();

				// getting JSON string from URL
				JSONObject json;
				json = jParser.readJsonFromUrl(url);
				
				JSONArray details = json.getJSONArray("details");
				
				String query = "INSERT INTO  questions ( server_id,type,topic,question,user_name,user_id,date) VALUES (?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement stmt = database.compileStatement(query);
				for(int i = 0; i < details.length(); i++){
					counter++;
					 JSONObject c = details.getJSONObject(i);
					  int server_id = Integer.parseInt(c.getString("id"));
					  String type = c.getString("type");
					  String topic = c.getString("topic");
				      String question = c.getString("question");
				      String user_name = c.getString("user_name");
				      int user_id= Integer.parseInt(c.getString("user_id"));
				      String date = c.getString("date");
				      stmt.bindDouble(1, server_id);
				      stmt.bindString(2, type);
				      stmt.bindString(3, topic);
				      stmt.bindString(4, question);
				      stmt.bindString(5, user_name);
				      stmt.bindDouble(6, user_id);
				      stmt.bindString(7, date);
				      stmt.execute();
				      stmt.clearBindings();
				      }
				// Holds the total from both insert loops, not just questions.
				total_questions_downloaded = counter;
			
				//Below code is to update likes
				
				String url_likes = "http://questionbank.example/android_apps/hr_interview/get_like_details.php";
			    // This request has no parameter; each returned entry updates the answer row with
			    // the same server_id, and ids not stored locally match no row.
			    JSONParser jParser_likes = new JSONParser();

				// getting JSON string from URL
				JSONObject json_likes;
				json_likes = jParser_likes.readJsonFromUrl(url_likes);
				
				JSONArray like_details = json_likes.getJSONArray("like_details");
				
				for(int i = 0; i < like_details.length(); i++){
					 JSONObject c_like = like_details.getJSONObject(i);
					 int server_id = Integer.parseInt(c_like.getString("id"));
					 int likes= Integer.parseInt(c_like.getString("likes"));
				     int disLikes= Integer.parseInt(c_like.getString("dislikes"));
				     // Every value joined into this SQL text was parsed as an int just above, so
				     // only numbers reach the statement.
				     String query_like_update = "UPDATE answers set likes = "+likes+",dislikes = "+disLikes+" where server_id = "+server_id;
				     database.execSQL(query_like_update);
				}
			  
			
			} catch (Exception e) {
				e.printStackTrace();
				// Read in onPostExecute to decide whether today's date is saved.
				failed = true;
			}
		    
		 return null;
	}
	
	/**
	 * Runs on the UI thread after doInBackground, whether it succeeded or not.
	 */
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		
		
        loadingPanel.setVisibility(View.GONE);
		// Closes the connection opened in onPreExecute; the task must not touch it afterwards.
		database.close();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String current_date = dateFormat.format(cal.getTime());
        
        // Stores a finer timestamp than the daily date used for the once-per-day check.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal1 = Calendar.getInstance();
        String current_time = dateFormat1.format(cal1.getTime());
         
        // A failed check is tried again at the next visit.
        if (!failed) {
        SharedPreferences.Editor editor = sharepreference.edit();
        editor.putString("last_update_time", current_time);
        editor.putString("last_check_date", current_date);
        
        editor.commit();
        }
		
        Intent intent = new Intent(getApplicationContext(), OnlineQuizPushTypeSelect.class);
        // Skip may have opened it already, and that finished this screen.
        if (!isFinishing())
	      startActivity(intent);
		
	}

}
/**
 * The interrupt wakes the quote thread from its sleep so its loop returns.
 */
@Override
protected void onDestroy(){
	super.onDestroy();
	quotesChanger.interrupt();
	this.finish();
}

//This is to override back press
@Override
public void onBackPressed(){
	super.onBackPressed();
	this.finish();
}


/**
 * Finishing on pause means any departure, including opening the next screen from onCreate, Skip or
 * the task, ends this activity for good.
 */
@Override
protected void onPause(){
	super.onPause();
	this.finish();
}



}
