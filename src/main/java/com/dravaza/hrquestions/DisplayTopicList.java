/*
 * Builds one flat list of string maps in which each question of the chosen topic and mode is
 * followed directly by its answers. onCreate reads the category_name and mode_type extras and
 * opens the bundled database, which stays open for the activity's life. onResume clears the list
 * and refills it, so it depends on onCreate having opened the database first. A click checks the
 * row's list_type: a question row passes its text and server id onward, and an answer row passes
 * its parent question's text and the answer's local id. The add-question menu item passes the same
 * mode and topic to AddAQuestion.
 */
package com.dravaza.hrquestions;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravaza.hrquestions.helper.CustomTopicListdetailsAdapter;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the questions of one topic and mode, each followed by its answers. A question opens
 * AddaAnswer and an answer opens DisplayAnswer.
 */
public class DisplayTopicList extends ActionBarActivity {

	private ListView listView;
	CustomTopicListdetailsAdapter list_adapter;
	/**
	 * Shared by populate_list and the click listener, and the adapter is built over this same
	 * list, so a ListView position is always an index here.
	 */
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	private SQLiteDatabase database;
	String category_name, mode_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		findViewById(R.id.inputSearch).setVisibility(View.GONE);

		// Both extras are required, because getExtras() returns null when the intent carries none
		// and the next call would then throw.
		category_name = getIntent().getExtras().getString("category_name");
		mode_type = getIntent().getExtras().getString("mode_type");
		getSupportActionBar().setTitle(category_name);

		database = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name)).openDataBase();

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Question rows keep their id under "server_id" and answer rows under "id", as
				// populate_list stores them, so each branch reads its own key.
				HashMap<String, String> row = topic_data.get(position);
				Intent intent;
				if (row.get("list_type").equals("question")) {
					intent = new Intent(getApplicationContext(), AddaAnswer.class);
					intent.putExtra("category_name", row.get("quote"));
					intent.putExtra("server_cat_id", Integer.parseInt(row.get("server_id")));
				} else {
					intent = new Intent(getApplicationContext(), DisplayAnswer.class);
					intent.putExtra("question", row.get("question"));
					intent.putExtra("question_id", Integer.parseInt(row.get("id")));
				}
				startActivity(intent);
			}
		});
	}

	// Read again each time the screen shows, so new answers and changed favourites appear.
	@Override
	protected void onResume() {
		super.onResume();
		// Without this clear, each return to the screen would append a second copy of every row.
		topic_data.clear();
		populate_list();
	}

	private void populate_list() {
		// The bound values follow the order of the placeholders: type first, then topic.
		String query = "SELECT server_id,question,user_name FROM questions where type = ? and topic = ? ORDER BY server_id";
		Cursor questions = database.rawQuery(query, new String[] { mode_type, category_name });
		while (questions.moveToNext()) {
			String question = questions.getString(1);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("list_type", "question");
			map.put("server_id", questions.getString(0));
			// "quote" holds the question text here and the answer text in answer rows, so the
			// adapter can read a single key for every row.
			map.put("quote", question);
			map.put("author", questions.getString(2));
			topic_data.add(map);

			String answer_query = "SELECT id,answer,user_name,is_favourite,status FROM answers where que_id = ? ORDER BY server_id";
			// The answers are keyed by the question's server_id stored as que_id. For example,
			// question 12 pulls the rows with que_id 12 and appends them right after itself, so
			// the list reads Q12, its answers, then the next question.
			Cursor answers = database.rawQuery(answer_query, new String[] { questions.getString(0) });
			while (answers.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("list_type", "answer");
				map.put("id", answers.getString(0));
				// Each answer row carries its question's text, so the click can hand it to
				// DisplayAnswer without searching back through the list for the parent row.
				map.put("question", question);
				map.put("quote", answers.getString(1));
				map.put("author", answers.getString(2));
				map.put("is_favourite", answers.getString(3));
				map.put("status", answers.getString(4));
				topic_data.add(map);
			}
			answers.close();
		}
		questions.close();

		// A new adapter is set each time because the list was rebuilt from scratch.
		list_adapter = new CustomTopicListdetailsAdapter(this, topic_data);
		listView.setAdapter(list_adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.display_topic_list_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_question) {
			Intent intent = new Intent(getApplicationContext(), AddAQuestion.class);
			intent.putExtra("mode_type", mode_type);
			intent.putExtra("topic", category_name);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
