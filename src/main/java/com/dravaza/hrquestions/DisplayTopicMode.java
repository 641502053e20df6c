/*
 * Lists the topics for one mode, read from a local SQLite database that onCreate opens once and
 * keeps for the activity's life. The mode string from the launching intent chooses the query, the
 * title and what a tap opens. For "Placement Ppapers" the rows come from banking_awareness, and a
 * menu action runs GetDataFromServer to insert new articles, update priorities and delete removed
 * ids before rebuilding the list. Other modes count questions per topic for that type. The shared
 * topic_data list feeds both the adapter and the click handler by position, and it must be cleared
 * before populate_list runs again.
 */
package com.dravaza.hrquestions;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dravaza.hrquestions.helper.CustomTopicListViewAdapter;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;
import com.dravaza.hrquestions.helper.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayTopicMode extends ActionBarActivity{

	private ListView listView;
	CustomTopicListViewAdapter list_adapter;
	HashMap<String, String> map = null;
	/**
	 * One map per list row, in display order; populate_list only appends, so each refill must
	 * clear it first or rows would appear twice.
	 */
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	Boolean inputSearchVisible = false;
 	EditText inputSearch;
	private LinearLayout layout;
	private AdView adView;
	private SQLiteDatabase database;
	/**
	 * The mode string read from the "mode_type" extra; every branch compares it by exact,
	 * case-sensitive equality with literals such as "Placement Ppapers".
	 */
	String type = "";	

	@Override
	@SuppressLint("DefaultLocale") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		layout = (LinearLayout) findViewById(R.id.ll);
		layout.setVisibility(View.GONE);
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();
		
		//get type from previous intent
		 type = getIntent().getExtras().getString("mode_type");		 
		 
		 // Any type outside these four literals keeps the activity's default title.
		 if(type.equals("interviw"))
			 getSupportActionBar().setTitle("Interview Questions");
		 else if(type.equals("GD"))
			 getSupportActionBar().setTitle("Group Discussion topics");
		 else if(type.equals("Forum"))
			 getSupportActionBar().setTitle("Discussion Forum");
		 else if(type.equals("Placement Ppapers"))
			 getSupportActionBar().setTitle("Placement Papers");		 
		 
		 inputSearch = (EditText) findViewById(R.id.inputSearch);	    
		 inputSearch.setVisibility(View.GONE);
		 LinearLayout loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
		 loadingPanel.setVisibility(View.GONE);
		 populate_list();
	}
	
	private void populate_list()
	{		
		 if(type.equals("Placement Ppapers"))
		 {		
			 // Each row holds the article count for a topic, the topic, and a server_id that
			 // SQLite takes from one row of that group; topics are ordered by ascending priority.
			 String query1 = "SELECT count(*) as num,topic,server_id FROM banking_awareness group by topic order by priority asc ";
			    Cursor friendCursor1 = database.rawQuery(query1, null);
			    friendCursor1.moveToFirst();
			    // Gives each row a running number from 4 upward, so the first topic gets "4" and
			    // the second "5".
			    int row_id_temp = 4;
			    // On an empty result moveToFirst leaves the cursor after the last row, so this
			    // check adds no rows instead of reading from an invalid position.
			    if(!friendCursor1.isAfterLast())
			    {
			    	do{
			    		String topic = friendCursor1.getString(1);
			    		int total_subtopics = friendCursor1.getInt(0);
			    		int server_id = friendCursor1.getInt(2);
			    	 	map = new HashMap<String, String>();
			    	 	map.put("category",topic);
						map.put("type",type);
						map.put("subject",topic);
						map.put("langauge","eng");
						map.put("subtopics",String.valueOf(total_subtopics));
						map.put("total", String.valueOf(total_subtopics));
						map.put("row_id", String.valueOf(row_id_temp));
						map.put("server_id", String.valueOf(server_id));
						map.put("list_type", "Placement");
						topic_data.add(map);  
						row_id_temp++;
			    	}while(friendCursor1.moveToNext());			    	
			    }
			    friendCursor1.close();
		 }
		 else
		 {		
			 // Binds the type as a parameter and lists topics with the most questions first, for
			 // example a topic with 12 questions before one with 5.
			 String query1 = "SELECT topic,count(*) as num from questions where type= ? group by topic order by num desc";
			    Cursor friendCursor1 = database.rawQuery(query1, new String[]{type});
			    friendCursor1.moveToFirst();
			    if(!friendCursor1.isAfterLast())
			    {
			    	do{
			    		String category = friendCursor1.getString(0);
			    		int total = friendCursor1.getInt(1);
			    	 	map = new HashMap<String, String>();
						map.put("list_type","type_select");
						map.put("category",category);
						map.put("total",String.valueOf(total));
						map.put("mode_type", type);			
						map.put("type",type);
						topic_data.add(map);  
			    	}while(friendCursor1.moveToNext());			    	
			    }
			    friendCursor1.close();
		 }
		
		
	    // A new adapter wraps the same topic_data list on every call, so the view shows whatever
	    // the list holds after the refill.
	    listView = (ListView) findViewById(R.id.list);
	    list_adapter = new CustomTopicListViewAdapter(this, topic_data);	  
		listView.setAdapter(list_adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	
	        	if(type.equals("Placement Ppapers"))
		        {
	        		// The row's fields are read back from the map by the clicked position, so the
	        		// map keys must match those written in populate_list.
	        		int server_id = Integer.parseInt(topic_data.get(position).get("server_id"));
	        		int subtopics = Integer.parseInt(topic_data.get(position).get("subtopics"));
					String subject = topic_data.get(position).get("subject");
					// This local shadows the field for the rest of the branch; it holds the same
					// mode string because populate_list stored the field's value under "type".
					String type = topic_data.get(position).get("type");
	        		// A topic with exactly one article opens that article directly, identified by
	        		// subject, source and server_id; a topic with 3 articles opens the article
	        		// list, keyed by its server_id.
	        		if(subtopics ==1)
	        		{
		        		Intent intent = new Intent(getApplicationContext(), ReadBankingAwareness.class);
						intent.putExtra("subject", subject);
						intent.putExtra("source", type);
						intent.putExtra("server_id", server_id);
	        			startActivity(intent);
	        		}
	        		else
	        		{
	        			Intent intent = new Intent(getApplicationContext(), GeneralAwarenessArticleList.class);
	        			intent.putExtra("cat_id", server_id);
	        			startActivity(intent);
	        		}
		        }
	        	else
	        	{
		            // Other modes pass the category and the mode_type stored in that row on to
		            // DisplayTopicList.
		            Intent i = new Intent(getApplicationContext(), DisplayTopicList.class);
	                i.putExtra("category_name", topic_data.get(position).get("category"));             
	                i.putExtra("mode_type", topic_data.get(position).get("mode_type")); 
	                startActivity(i);
	        	}    
	        }
	    });
	}
	
	@SuppressLint("SimpleDateFormat")
	class GetDataFromServer extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Holds the highest stored server_id, read on the UI thread in onPreExecute before the
		 * background work starts; it stays 0 on an empty table, so every id above 0 gets
		 * downloaded.
		 */
		int current_server_question_id = 0;
		int total_questions_download = 0;
		boolean failed = false;
		/**
		 * The dialog cannot be cancelled by the user and is closed only in onPostExecute, after
		 * the list has been rebuilt.
		 */
		ProgressDialog Asycdialog = new ProgressDialog(DisplayTopicMode.this);
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        Asycdialog.setMessage("Checking server new Papers...");
			Asycdialog.setCancelable(false);
			Asycdialog.show();
	        
	        //get latest server id stored locally
	        String query = "Select server_id  FROM banking_awareness  ORDER BY server_id DESC LIMIT 1";
			Cursor friendCursor = database.rawQuery(query, null);
			friendCursor.moveToFirst();
			// The query has LIMIT 1, so this loop runs at most once.
			if(!friendCursor.isAfterLast())
			{
				do
				{
					current_server_question_id = friendCursor.getInt(0);
				}
				while(friendCursor.moveToNext());
			}
			else	
				current_server_question_id = 0;
			friendCursor.close();	         
	    }
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {
				//first : get and parse json files containing how much total files we have on server!
    	        String url11="https://content.example/papers_topic_list.json";
    	        JSONParser jParser11 = new JSONParser();
    	        JSONObject json11 = jParser11.readJsonFromUrl(url11);
    	        JSONArray details11 = json11.getJSONArray("details");
				for(int i=0;i<details11.length();i++){
					JSONObject c = details11.getJSONObject(i);
   					// "end" is treated as the last id in that file: with a stored maximum of 120,
   					// a file ending at 100 is skipped, while one ending at 150 is fetched and only
   					// its rows with ids above 120 are inserted.
   					int question_end = Integer.parseInt(c.getString("end"));

   					if(current_server_question_id <= question_end)
					{
						String url = c.getString("url");
						JSONParser jParser = new JSONParser();
						JSONObject json = jParser.readJsonFromUrl(url);
						JSONArray details = json.getJSONArray("details");    						                 
						
						String query2 = "INSERT INTO " +" banking_awareness ( server_id, topic,subtopic,description,source,last_updated,written_by,priority) " + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
						// The insert statement is compiled once per fetched file and reused for
						// each row, with its bindings cleared after every execute.
						SQLiteStatement stmt = database.compileStatement(query2);
						for(int i1=0;i1<details.length();i1++){
							JSONObject c1 = details.getJSONObject(i1);
							if(current_server_question_id < Integer.parseInt(c1.getString("id")))
							{
								int server_id = Integer.parseInt(c1.getString("id"));
								total_questions_download++;
								String topic = c1.getString("topic");
								String subtopic = c1.getString("subtopic");
								String description = c1.getString("description");			
								String source = c1.getString("source");	
								String last_updated = c1.getString("add_date");	
								String written_by = c1.getString("written_by");	
								int priority = Integer.parseInt(c1.getString("priority"));		

								// The server id and the priority are bound as numeric values.
								stmt.bindDouble(1, server_id);	
								stmt.bindString(2, topic);				
								stmt.bindString(3, subtopic);
								stmt.bindString(4, description);	
								stmt.bindString(5, source);      
								stmt.bindString(6, last_updated);
								stmt.bindString(7, written_by);
								stmt.bindDouble(8, priority);
								stmt.execute();
								stmt.clearBindings();
							}	
						}								
						stmt.close();
											
					}					
   				}	
				
				//second part:  get and update priorities
				 String url111="https://content.example/papers_topics_priority.json";
    	         JSONParser jParser111 = new JSONParser();
    	         JSONObject json111 = jParser111.readJsonFromUrl(url111);
    	         JSONArray details111 = json111.getJSONArray("details");
    	         for(int i=0;i<details111.length();i++){
						JSONObject c = details111.getJSONObject(i);    

						// Priorities are set by server_id, so an id that is not stored locally
						// matches no row and changes nothing.
						int server_id = Integer.parseInt(c.getString("id"));
						int priority = Integer.parseInt(c.getString("priority"));
						
						String query211 = "UPDATE banking_awareness set priority = "+priority+" where server_id ="+server_id;
						database.execSQL(query211);
						
				}
				
				//third part get deleted articles
				String url1111="https://content.example/papers_deleted_topics.json";
   	            JSONParser jParser1111 = new JSONParser();
   	            JSONObject json1111 = jParser1111.readJsonFromUrl(url1111);
   	            JSONArray details1111 = json1111.getJSONArray("details");
   	            for(int i=0;i<details1111.length();i++){
						JSONObject c = details1111.getJSONObject(i);    

						int server_id = Integer.parseInt(c.getString("id"));
						String query211 = "DELETE FROM banking_awareness where server_id ="+server_id;
						database.execSQL(query211);
						
				}																																		
			}   
			catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			
			// A failed run says so; the rows it wrote before the failure stay, and the next run
			// fetches from the highest stored id on.
			if(failed)
				Toast.makeText(DisplayTopicMode.this, "Update failed, please try again", Toast.LENGTH_SHORT).show();
			else if(total_questions_download > 0)
    	    	Toast.makeText(DisplayTopicMode.this, total_questions_download + " New Articles Added", Toast.LENGTH_SHORT).show();					
			else
				Toast.makeText(DisplayTopicMode.this, "No new article available", Toast.LENGTH_SHORT).show();
			
			// The list is cleared before populate_list because that method appends rows to it.
			topic_data.clear();
			populate_list();
			Asycdialog.dismiss();
		}		
	}
	
	/*********  Function to Check Internet Connection  *******************/
	    private boolean haveNetworkConnection()
	    {
	            boolean haveConnectedWifi = false;
	            boolean haveConnectedMobile = false;
	            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	            // Returns true when any network reported as WIFI or MOBILE is connected; it checks
	            // connection state only, not whether the server can be reached.
	            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	            for (NetworkInfo ni : netInfo)
	            {
	                    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	                    {
	                            if (ni.isConnected())
	                                    haveConnectedWifi = true;
	                    }
	                    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	                       
	                    {
	                            if (ni.isConnected())
	                                    haveConnectedMobile = true;
	                    }

	            }
	            return haveConnectedWifi || haveConnectedMobile;
	    }
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.my_answers_actions, menu);
	        //update menu is only shown for placement papers
	        if(!type.equals("Placement Ppapers"))
	        	menu.findItem(R.id.action_update).setVisible(false);
	        
	        return super.onCreateOptionsMenu(menu);
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem menuItem) {
	        boolean result = true;
	        switch (menuItem.getItemId()) {           
	            // Each tap builds a new task because an AsyncTask instance can execute only once.
	            case R.id.action_update:
	            	 if (haveNetworkConnection()) 
	            	 {
	            		 GetDataFromServer gatedata = new GetDataFromServer();
	            		 gatedata.execute();
	            	 }
	            	 else
         				Toast.makeText(this, "You need to have a working internet !!", Toast.LENGTH_LONG).show();

	                break;
	           default:
	              // Items other than the update action fall through to the default handling.
	              result = super.onOptionsItemSelected(menuItem);
	              break;
	       }
	     return result;   
	 }

	@Override
	protected void onDestroy() {

		// The ad view is paused or resumed only when an instance exists, since these lifecycle
		// methods skip a null adView.
		if (adView != null) {
			adView.pause();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
