/*
 * Shows the stored quiz lists for one language from a local SQLite database, and pulls new lists
 * in the background either from a remote JSON address or from JSON handed over by a notification.
 * onCreate opens the database and then either fills the list at once or, for a notification,
 * starts GetDataFromServer straight away. GetDataFromServer reads the newest stored server_id on
 * the UI thread, inserts only newer lists, copies their questions from a second database in one
 * transaction, and then rebuilds topic_data and the list view. Tapping a row resets that list's
 * answers and opens OnlineQuizQuestions. The shared database field must stay open from onCreate
 * until onDestroy or a back press.
 */
package com.dravaza.hrquestions;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dravaza.hrquestions.helper.CustomCurrentAffairsListViewAdapter;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;
import com.dravaza.hrquestions.helper.JSONParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineQuizPushTypeSelect extends ActionBarActivity {
	
	private SQLiteDatabase database;	 
	Context context;
	LinearLayout layout;	
	private ListView  listView;
	HashMap<String, String> map = null;
	SharedPreferences sharepreference;
	/**
	 * Rows shown by the adapter. populate_list only appends to it, so callers must clear it first
	 * or every row shows twice.
	 */
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	
	Button update_list;
	CustomCurrentAffairsListViewAdapter list_adapter ;
	String quiz_type = "all";
	String type = "online_quiz";
	/**
	 * Filters both the displayed lists and the newest-id lookup; the notification path replaces it
	 * with the intent's "language" extra.
	 */
	String language = "eng";
	String source ="";
	/**
	 * In the manual path this is the address fetched. In the notification path onCreate overwrites
	 * it with the intent's "url" extra.
	 */
	String url = "https://quiz.example/aptitude_list.json";
	String url_new = url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_current_affairs_list_view);
		context = this;
		this.getSupportActionBar().setTitle("New "+type);
		update_list = (Button) findViewById(R.id.ib_update_affairs_list);

		// getExtras() returns null when the intent has no extras, which throws here and leaves
		// source empty; a bundle without "source" gives "none". Only "notification" changes the
		// flow below.
		try{
		if(getIntent().getExtras().getString("source")!=null)
		{
			source =getIntent().getExtras().getString("source"); 
		}else
			source = "none";
		}catch(Exception e)
		{
			source ="";
		}
	
		ExternalDbOpenHelper dbOpenHelper2 = new ExternalDbOpenHelper(this,"online_quiz_new_type.db");
		database = dbOpenHelper2.openDataBase();
		
		if(source.equals("notification"))
		{
			// Lists arrive from the notification, so the manual update button is hidden.
			update_list.setVisibility(View.GONE);
			language =getIntent().getExtras().getString("language"); 
			url =getIntent().getExtras().getString("url"); 	
			GetDataFromServer gatedata = new GetDataFromServer();
			gatedata.execute();
		}
		else{
			// The manual path shows what is already stored first, and the button then fetches
			// anything newer.
			populate_list();
			update_list.setOnClickListener(new View.OnClickListener() {
				

					
				@Override
				 public void onClick(final View v) {				 
						try {					
							GetDataFromServer gatedata = new GetDataFromServer();
							gatedata.execute();					
				}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "Something went wrong !!", Toast.LENGTH_LONG).show();
					}				
				 }
			});
			
		}
	
		
	}		
	public void populate_list(){
		// Rows come newest first, so the highest server_id is at the top of the list.
		String query1= "SELECT attampted,_id, server_id ,date,total_questions,completed_questions,score,quiz_type FROM current_affairs_list where language = ?  ORDER BY server_id DESC";
		Cursor friendCursor1 = database.rawQuery(query1, new String[] { language });
		friendCursor1.moveToFirst();		
		if( !friendCursor1.isAfterLast() ){
			do {	
			int attampt = friendCursor1.getInt(0);
			int server_id = friendCursor1.getInt(2);
			String date = friendCursor1.getString(3);
			int total_question = friendCursor1.getInt(4);
			int completed_question = friendCursor1.getInt(5);
			String score = friendCursor1.getString(6);
			String quiz_type = friendCursor1.getString(7);
			
			String status = "";
			
			// A list counts as completed only when it was attempted and every question was
			// answered. For example, attampted 1 with 10 total and 7 completed gives "incomplete";
			// attampted 0 gives "new_list" whatever the counts.
			if(attampt==1){
				if(total_question==completed_question){
					status = "completed";
				}else{
					status = "incomplete";
				}
			}else{
				status = "new_list";
			}
			
			
				map = new HashMap<String, String>();					
				map.put("date", date);
				map.put("total_question", String.valueOf(total_question));
				map.put("my_score",score);
				map.put("quiz_type", quiz_type);
				map.put("status", status);
				map.put("server_id", String.valueOf(server_id));
				topic_data.add(map);	
				
			} while (friendCursor1.moveToNext());
		}else{
			// With no rows the adapter is still built below over the empty list, so the view and
			// click listener exist for later refills.
			Toast.makeText(this, "No Practice Set Available", Toast.LENGTH_SHORT).show();
		}
		
		friendCursor1.close();
		
		listView = (ListView) findViewById(R.id.list);
		list_adapter = new CustomCurrentAffairsListViewAdapter(
				 this, topic_data); listView.setAdapter(list_adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes topic_data directly, which matches because the adapter was
					// built from this same list.
					int server_cat_id = Integer.parseInt(topic_data.get(position).get("server_id"));
					Intent intent = new Intent(getApplicationContext(), OnlineQuizQuestions.class);		
					// Clears earlier answers for every question of the tapped list, so each
					// opening starts the quiz afresh.
					String query = "UPDATE current_affairs_question set user_ans = '', attampted = 0 where list_server_id = "+server_cat_id;
					database.execSQL(query);
					intent.putExtra("cat_id", server_cat_id);
					intent.putExtra("type",type);
					startActivity(intent);					
				}
			});
	
	}	
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// The check is needed because onBackPressed may already have closed the database before
		// onDestroy runs.
		if (database.isOpen())
			database.close();
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
	
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (database != null)
			database.close();

		// An activity opened from a notification may have nothing behind it, so the main screen is
		// started explicitly.
		if (source.equals("notification")) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
		}
		finish();
	
	}
	
	@SuppressLint("SimpleDateFormat")
	class GetDataFromServer extends AsyncTask<Void, Void, Void> {
		ProgressDialog Asycdialog = new ProgressDialog(
				OnlineQuizPushTypeSelect.this);
		/**
		 * Newest server_id already stored for the current language. Only lists with a higher id
		 * are inserted.
		 */
		int current_server_question_id = 0;		 
		boolean failed = false;
		
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		        Asycdialog.setMessage("Checking server for Online Quiz...");
				Asycdialog.setCancelable(false);
				Asycdialog.show();		
				
			
				// DESC with LIMIT 1 yields at most one row, so the loop runs once. With nothing
				// stored for this language the threshold stays 0, and every fetched list counts as
				// new.
				String query = "Select server_id  FROM current_affairs_list where language = ?  ORDER BY server_id DESC LIMIT 1";
				Cursor friendCursor = database.rawQuery(query, new String[] { language });
				friendCursor.moveToFirst();		
				if( !friendCursor.isAfterLast() ){
					do {	
						current_server_question_id = friendCursor.getInt(0);
					} while (friendCursor.moveToNext());
				}else{
					current_server_question_id = 0;
				}			
				
				friendCursor.close();
				
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
					
				JSONArray details;
				// a notification carries the list JSON itself in "url"
				if(source.equals("notification")) {

					JSONObject json = new JSONObject(url);
					details = json.getJSONArray("details");
				}	else {
					// JSON Object
					JSONParser jParser = new JSONParser();

					// get JSON data from URL
					JSONObject json = jParser.readJsonFromUrl(url);
					details = json.getJSONArray("details");
				}

				ExternalDbOpenHelper dbOpenHelper2 = new ExternalDbOpenHelper(OnlineQuizPushTypeSelect.this, OnlineQuizPushTypeSelect.this.getResources().getString(R.string.apti_questions_database_name));
				SQLiteDatabase	database2 = dbOpenHelper2.openDataBase();				
				// The sets are stored whole or not at all: a failure part way leaves no partial set.
				database.beginTransaction();
					 
				for (int i = 0; i < details.length(); i++) {
					 JSONObject c = details.getJSONObject(i);					 
					 String date = c.getString("date");
						  // Turns the server's yyyy-MM-dd text into the MMM dd, yyyy form shown in
						  // the list. A date that fails to parse throws and aborts the whole
						  // update.
						  DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
		                  DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
		                  Date d = parser.parse(date);
		                  date = formatter.format(d); 
					 // The row is stored under the language given in the JSON, which shadows the
					 // field, so it may not match the filter used for display.
					 String language = c.getString("language");	
					 String quiz_type = c.getString("quiz_type");
					 int server_id = Integer.parseInt(c.getString("id"));
					 int total_questions = Integer.parseInt(c.getString("total_questions"));

					// For example, if the newest stored id is 40 and the JSON holds 41, 42 and 39,
					// only 41 and 42 are inserted with their questions; 39 is skipped.
					if(server_id > current_server_question_id){
							String query2 = "INSERT INTO  current_affairs_list ( server_id,language,date,total_questions,quiz_type) VALUES (?, ?, ?, ?, ?)";
							database.execSQL(query2, new Object[] { server_id, language, date, total_questions, quiz_type });			
							String questionIDS = c.getString("q_ids");
							Log.e("Question IDS",questionIDS);
							// q_ids is comma-separated text. Each chosen id is looked up by
							// server_id in ssc_gk of the second database, and an id with no match
							// copies nothing and adds nothing to the count.
							String[] questionidss = questionIDS.split(",");
							 int total_questions_temp = 0;
							 for(int k = total_questions; k > 0 ; k--){
								 
								int id = Integer.parseInt(questionidss[k]);
								String query1= "SELECT question,option_a,option_b,option_c,option_d,ans,description from ssc_gk where server_id = "+id;
								Cursor friendCursor1 = database2.rawQuery(query1, null);
								 friendCursor1.moveToFirst();	
							        if( !friendCursor1.isAfterLast() ){
							            do {
							            	total_questions_temp++;
							            	
							            	String query3 = "INSERT INTO  current_affairs_question ( list_server_id,question,option_a,option_b,option_c,option_d,ans,description,attampted) values (?, ?, ?, ?, ?, ?, ?, ?, ?)"; 
											// Each matched source row becomes one
											// current_affairs_question row linked to the list by
											// list_server_id, with question, options, answer and
											// description copied in the same order.
											SQLiteStatement stmt = database.compileStatement(query3);
											stmt.bindDouble(1, server_id);
											stmt.bindString(2, friendCursor1.getString(0));
											System.out.println(friendCursor1.getString(0));
											stmt.bindString(3, friendCursor1.getString(1));
											stmt.bindString(4, friendCursor1.getString(2));
											stmt.bindString(5, friendCursor1.getString(3));
											stmt.bindString(6, friendCursor1.getString(4));
											stmt.bindString(7, friendCursor1.getString(5));
											stmt.bindString(8, friendCursor1.getString(6));
											// Copied questions start unattempted.
											stmt.bindDouble(9, 0);
											
											stmt.execute();
											stmt.clearBindings();										 		
							               
							            }while (friendCursor1.moveToNext());
							        }
							        friendCursor1.close();
							        
							        String query = "UPDATE current_affairs_question set user_ans = '', attampted = 0 where list_server_id = "+server_id;
									database.execSQL(query);
									
									// total_questions_temp counts every question copied for this
									// list so far, so the stored total ends as the number copied.
									String query11 = "UPDATE current_affairs_list set total_questions = "+total_questions_temp+" where server_id = "+server_id;
									database.execSQL(query11);
								}	
							}
				}			
				database2.close();
				database.setTransactionSuccessful();
				database.endTransaction();
				
				return null;
			} catch (Exception e) {
				
				e.printStackTrace();
				// Ending without setTransactionSuccessful rolls back every insert made in this
				// run. The failed flag is read later in onPostExecute on the UI thread.
				if (database.inTransaction())
					database.endTransaction();
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing first stops populate_list from appending duplicates of rows already shown.
			topic_data.clear();
			populate_list();
			// The list is rebuilt from the database even after a failure, so it shows whatever was
			// stored before.
			Asycdialog.dismiss();
			if (failed)
				Toast.makeText(context, "Update failed, please try again", Toast.LENGTH_LONG).show();
		}
	}
	
 
	

}
