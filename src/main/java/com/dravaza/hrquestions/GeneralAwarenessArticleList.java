/*
 * A single query builds the whole list. The subquery finds the topic of the article whose
 * server_id is the cat_id extra, and the outer query returns every article of that topic, lowest
 * priority first. The database is opened, read and closed within onCreate, so later clicks use
 * only the in-memory rows. A click passes the row's subject and server id to the reader with the
 * source "General Awareness".
 */
package com.dravaza.hrquestions;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravaza.hrquestions.helper.DetailedCurrentAffairsArtilceListAdapter;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the articles of the placement-paper topic that holds the article cat_id, by priority. A
 * row opens the article in ReadBankingAwareness.
 */
public class GeneralAwarenessArticleList extends ActionBarActivity {

	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		findViewById(R.id.inputSearch).setVisibility(View.GONE);

		int cat_id = getIntent().getExtras().getInt("cat_id");
		SQLiteDatabase database = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name)).openDataBase();
		// For example, if cat_id 5 belongs to "Logical Reasoning", every Logical Reasoning row
		// comes back, ordered by priority. If cat_id matches no row, the subquery yields NULL,
		// topic = NULL matches nothing, and the list stays empty.
		String query = "SELECT topic,subtopic,server_id FROM banking_awareness where topic = (SELECT topic FROM banking_awareness where server_id = ?) ORDER BY priority";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(cat_id) });
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("subject", cursor.getString(0));
			map.put("heading", cursor.getString(1));
			map.put("server_id", cursor.getString(2));
			topic_data.add(map);
		}
		cursor.close();
		database.close();
		// The title comes from the first row's subject, since all rows share one topic. When the
		// list is empty the default title stays.
		if (!topic_data.isEmpty())
			getSupportActionBar().setTitle(topic_data.get(0).get("subject"));

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new DetailedCurrentAffairsArtilceListAdapter(this, topic_data));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ReadBankingAwareness.class);
				intent.putExtra("source", "General Awareness");
				intent.putExtra("subject", topic_data.get(position).get("subject"));
				// server_id is read as text from the cursor and turned back into an int extra for
				// the reader.
				intent.putExtra("server_id", Integer.parseInt(topic_data.get(position).get("server_id")));
				startActivity(intent);
			}
		});
	}
}
