/*
 * Reads the user's own posts from the my_questions table, filtered by type, into maps for
 * CustomAdapterMyAnswers. The database is opened, read and closed within onCreate, and the list is
 * not refreshed afterwards.
 */
package com.dravaza.hrquestions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;

import com.dravaza.hrquestions.helper.CustomAdapterMyAnswers;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists what the user posted: "My Questions" shows the questions and "My Answers" the answers,
 * newest first.
 */
public class MyAnswersDetails extends ActionBarActivity {

	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		findViewById(R.id.inputSearch).setVisibility(View.GONE);

		String category_name = getIntent().getExtras().getString("category_name");
		getSupportActionBar().setTitle(category_name);
		// Any title other than exactly "My Questions" selects answers, so "My Answers" gives
		// "answer". A missing category_name would throw here.
		String type = category_name.equals("My Questions") ? "question" : "answer";

		SQLiteDatabase database = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name)).openDataBase();
		String query = "SELECT topic,my_question,date,likes,dislikes,status FROM my_questions where type = ? ORDER BY id DESC";
		Cursor cursor = database.rawQuery(query, new String[] { type });
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The map keys do not match the column names: topic goes under "question" and
			// my_question under "answer", because those are the keys the adapter reads.
			map.put("question", cursor.getString(0));
			map.put("answer", cursor.getString(1));
			map.put("date", cursor.getString(2));
			map.put("likes", cursor.getString(3));
			map.put("dislikes", cursor.getString(4));
			map.put("status", cursor.getString(5));
			topic_data.add(map);
		}
		cursor.close();
		database.close();

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new CustomAdapterMyAnswers(this, topic_data));
	}
}
