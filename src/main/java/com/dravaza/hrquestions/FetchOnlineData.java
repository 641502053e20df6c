/*
 * Downloads new interview questions and answers from a remote server into the local SQLite
 * database. On open, the screen shows the last-update time saved in the default shared preferences
 * and whether a Wi-Fi or mobile network is connected. Tapping the refresh button starts a
 * GetDataFromServer task if a network is present. That task reads the highest stored server ids on
 * the UI thread and downloads rows in the background. It then closes its database, reports the
 * result and saves a new update timestamp.
 */
package com.dravaza.hrquestions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;
import com.dravaza.hrquestions.helper.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FetchOnlineData extends Activity
{
	ImageButton refresh_button;
	SharedPreferences sharepreference;
	Context context;
	TextView new_questions, last_update_time,current_status;
	/**
	 * These are outer fields shared by every task run: current_server_question_id is set in
	 * onPreExecute before the download uses it, and total_questions_downloaded is set in
	 * doInBackground and read in onPostExecute.
	 */
	int total_questions_downloaded = 0,current_server_question_id  = 0;
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fetch_online);			
		context = this;
		refresh_button = (ImageButton)findViewById(R.id.ib_refresh_button);
		new_questions = (TextView)findViewById(R.id.tv_update_downloaded_questions);
		last_update_time = (TextView)findViewById(R.id.tv_last_update_data_time);
		current_status = (TextView)findViewById(R.id.tv_update_current_status);
		sharepreference = PreferenceManager.getDefaultSharedPreferences(this);

		// A missing key yields "Never", so a fresh install shows that until the first successful
		// update writes a timestamp.
		String last_update_time_string = sharepreference.getString("last_update_time", "Never");			
		last_update_time.setText("Questions last updated \n" + last_update_time_string);
		// The status text reflects the network state only at creation; nothing in this class
		// refreshes it afterwards.
		if(!haveNetworkConnection())
		{
			current_status.setText("No Intenet Connection !!");
			current_status.setTextColor(Color.RED);
		}
		else
		{
			current_status.setText("Clck here to update");
			current_status.setTextColor(Color.GREEN);
		}
		refresh_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The network is checked again on each tap because its state may have changed
				// since onCreate.
				if(haveNetworkConnection())
				{
					// A new task is built per click because an AsyncTask instance can be executed
					// only once.
					GetDataFromServer gatedata = new GetDataFromServer();
					gatedata.execute();
				}
				else
				{
					Toast toast = Toast.makeText(context, "You need to have a working internet !!", Toast.LENGTH_LONG);
					toast.show();
				}
				
			}
		});
	}

	
		
	//To check if internet is available
	private boolean haveNetworkConnection() 
	{
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    // Only networks whose type name is WIFI or MOBILE are counted, and only when connected, so
	    // a device whose sole link has any other type name gets false.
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

	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	
	

	
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	
	/**
	 * Runs one sync: onPreExecute opens the database and finds the starting ids on the UI thread,
	 * doInBackground downloads and writes rows, and onPostExecute closes the database and updates
	 * the views.
	 */
	class GetDataFromServer extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The dialog is cancelable, so the user can dismiss it, but no cancel listener is set
		 * here, so dismissing it does not stop the task.
		 */
		ProgressDialog Asycdialog = new ProgressDialog(FetchOnlineData.this);
		int current_answer_id = 0;
		// Each run has its own connection: a cancelled run may still be writing when the next starts.
		SQLiteDatabase database;
		/**
		 * Set when any step of doInBackground throws, so onPostExecute shows a failure message
		 * instead of updating the timestamp.
		 */
		boolean failed = false;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			//Open main db
			ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(FetchOnlineData.this,FetchOnlineData.this.getResources().getString(R.string.database_name));  
			  
			database = dbOpenHelper.openDataBase();  
			
			Asycdialog.setMessage("Downloading data from server...");
			Asycdialog.setCancelable(true);
			Asycdialog.show();
			
			//Find out the current question id from local db
			String question_id_query = "Select server_id  FROM questions  ORDER BY server_id DESC LIMIT 1";
			// LIMIT 1 with descending order returns at most one row, so the do-while stores the
			// largest question server_id. An empty table leaves 0 as the starting id sent to the
			// server.
			Cursor question_id_cursor = database.rawQuery(question_id_query,null);
			question_id_cursor.moveToFirst();
			if (!question_id_cursor.isAfterLast()) 
			{
				do 
				{
					current_server_question_id = question_id_cursor.getInt(0);  
				}
				while (question_id_cursor.moveToNext());
			}
			else
			{
				current_server_question_id = 0;
			}
			question_id_cursor.close();
			
			//Find out the current answer id from local db
		    String like_id_query = "Select server_id  FROM answers  ORDER BY server_id DESC LIMIT 1";
			// Same lookup for answers; the result goes into current_answer_id for the answer
			// request.
			Cursor like_id_cursor = database.rawQuery(like_id_query,null);
			like_id_cursor.moveToFirst();
			if (!like_id_cursor.isAfterLast()) 
			{
				do 
				{
					current_answer_id = like_id_cursor.getInt(0);  
				}
				while (like_id_cursor.moveToNext());
			}
			else
			{
				current_answer_id = 0;
			}
			like_id_cursor.close();
			
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			
			try
			{
				// Counts rows from both the answer and question arrays; for example, 3 answers and
				// 2 questions give 5.
				int j = 0;

				//Read the answer data
				String answer_url = "http://hrapp.example/apps/android_apps/hr_interview/get_inteview_answers.php?current_question=" + current_answer_id ;
				JSONParser answer_json_parser = new JSONParser();
				// The highest stored answer server_id, read in onPreExecute, is sent as the
				// request parameter.
				JSONObject answer_details_json = answer_json_parser.readJsonFromUrl(answer_url);
				JSONArray answer_details = answer_details_json.getJSONArray("answer_details");
				String answer_insert_query = "INSERT INTO  answers (server_id,que_id,user_name,user_id,answer,likes,dislikes,date) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
				
				// The statement is compiled once and reused for every row; clearBindings after
				// each execute keeps values from carrying into the next row.
				SQLiteStatement answer_insert_statement = database.compileStatement(answer_insert_query); 
				for(int i = 0; i < answer_details.length(); i++)
				{
					
					j++;
					JSONObject c = answer_details.getJSONObject(i);
					// Numeric fields arrive as JSON strings and are parsed; a non-numeric value
					// throws NumberFormatException. The catch below handles it, and rows already
					// inserted stay because no transaction wraps them.
					int server_id = Integer.parseInt(c.getString("id"));
					int que_id = Integer.parseInt(c.getString("que_id"));
					String user_name = c.getString("user_name");
					int user_id = Integer.parseInt(c.getString("user_id"));
					String answer = c.getString("answer");
					String date = c.getString("date");
					int likes = Integer.parseInt(c.getString("likes"));
					int dislikes = Integer.parseInt(c.getString("dislikes"));
					// Integer columns are bound through bindDouble, so each int is passed as a
					// double value.
					answer_insert_statement.bindDouble(1,server_id);
					answer_insert_statement.bindDouble(2,que_id);
					answer_insert_statement.bindString(3, user_name);
					answer_insert_statement.bindDouble(4,user_id);
					answer_insert_statement.bindString(5,answer);
					answer_insert_statement.bindDouble(6,likes);
					answer_insert_statement.bindDouble(7,dislikes);
					answer_insert_statement.bindString(8, date);
					
					
					answer_insert_statement.execute();
		            answer_insert_statement.clearBindings();
			
		
				}
				answer_insert_statement.close();
				
				
				
				//Read the questions data from online server
				String url = "http://hrapp.example/apps/android_apps/hr_interview/get_inteview_questions.php?current_question=" + current_server_question_id ;
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.readJsonFromUrl(url);
				JSONArray details = json.getJSONArray("details");
				
				String query2 = "INSERT INTO  questions ( server_id,type,topic,question,user_name,user_id,date) VALUES (?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement insertStmt2 = database.compileStatement(query2);  

				for(int i = 0; i < details.length(); i++)
				{
					
					j++;
					JSONObject c = details.getJSONObject(i);
					int server_id = Integer.parseInt(c.getString("id"));
					String type = c.getString("type");
					String topic = c.getString("topic");
					String question = c.getString("question");
					String user_name = c.getString("user_name");
					int user_id = Integer.parseInt(c.getString("user_id"));
					String date = c.getString("date");
					insertStmt2.bindDouble(1,server_id);
					insertStmt2.bindString(2, type);
					insertStmt2.bindString(3, topic);
					insertStmt2.bindString(4,question);
					insertStmt2.bindString(5, user_name);
					insertStmt2.bindDouble(6,user_id);
					insertStmt2.bindString(7, date);
					insertStmt2.execute();
		            insertStmt2.clearBindings();
		           
				}
				insertStmt2.close();
				
				// Assigned only after both loops finish, so the total covers answers plus
				// questions. If an exception stops the run, this assignment is skipped and the
				// value from the previous run remains.
				total_questions_downloaded = j;
				
				//Read the likes data from online server
				String like_url = "http://hrapp.example/apps/android_apps/hr_interview/get_like_details.php" ;
				// Like counts are fetched without an id filter. Each entry updates the local
				// answer with the same server_id, and entries without a local row match nothing.
				JSONParser like_json_parser = new JSONParser();
				JSONObject like_details_json = like_json_parser.readJsonFromUrl(like_url);
				JSONArray like_details = like_details_json.getJSONArray("like_details");
				
				for(int i = 0; i < like_details.length(); i++)
				{
					JSONObject c = like_details.getJSONObject(i);
					int server_id = Integer.parseInt(c.getString("id"));
					int likes = Integer.parseInt(c.getString("likes"));
					int dislikes = Integer.parseInt(c.getString("dislikes"));
					
					// likes, dislikes and server_id are ints parsed above, so only numbers are
					// concatenated into this statement.
					String query = "UPDATE answers set likes = " + likes + ",dislikes = " + dislikes + " where server_id = "
							+ server_id;
					
					database.execSQL(query);
					
				
				
				}
				
				
				
			
			}
			catch(Exception e)
			{
				// Any exception ends the whole sync at the failing step; earlier inserts and
				// updates are kept.
				e.printStackTrace();
				failed = true;
			}
			
			
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Asycdialog.dismiss();
			// Closes the connection this run opened in onPreExecute, before the failure check, so
			// the connection is closed on both paths.
			database.close();
			
			if(failed)
			{
				new_questions.setText("Update failed, please try again");
				return;
			}
			
			// The message calls every row an answer, although the count also includes downloaded
			// questions.
			if(total_questions_downloaded > 0 )
			{
				new_questions.setText("Added " + String.valueOf(total_questions_downloaded) + " new Answers "); 
				
			}
			else
			{
				new_questions.setText("All answers are up to date"); 
			}
			
			
			// Local time formatted as year/month/day with 24-hour hours, minutes and seconds.
			@SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();

			String current_time = dateFormat.format(cal.getTime());
			SharedPreferences.Editor editor = sharepreference.edit();
			editor.putString("last_update_time", current_time);
			// commit writes synchronously, so the read on the next line sees the new value.
			editor.commit();
			
			// The text is read back from preferences rather than using current_time directly,
			// matching how onCreate builds the same label.
			String last_update_time_string = sharepreference.getString("last_update_time", "Never");			
			last_update_time.setText("Answers last updated \n" + last_update_time_string);
		
		}

	}
	
	

}
