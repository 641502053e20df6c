/*
 * The home screen wires each button to the screen it opens. The four topic-list entries also pass
 * a mode_type extra, and the other entries pass none. Later screens use mode_type as a query
 * value, for example the type filter in DisplayTopicList.
 */
package com.dravaza.hrquestions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * The home screen: one entry for each section of the app.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

		// These mode strings are matched exactly as written against stored rows and in other
		// screens, so their spelling must stay as it is.
		add_entry(R.id.b_interview_questions, DisplayTopicMode.class, "interviw");
		add_entry(R.id.b_group_discussion, DisplayTopicMode.class, "GD");
		add_entry(R.id.b_discussion_forum, DisplayTopicMode.class, "Forum");
		add_entry(R.id.b_placement_papers, DisplayTopicMode.class, "Placement Ppapers");
		add_entry(R.id.b_online_quiz, CheckNewQuestions.class, null);
		add_entry(R.id.b_important_websites, ImportantWebsites.class, null);
		add_entry(R.id.b_update_questions, FetchOnlineData.class, null);
		add_entry(R.id.b_settings, Settings.class, null);
	}

	// A click on the entry opens the screen, with the mode for the topic lists.
	private void add_entry(int view_id, final Class<?> screen, final String mode_type) {
		findViewById(view_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), screen);
				// When mode_type is null no extra is added at all, so the target screen finds no
				// "mode_type" key.
				if (mode_type != null)
					intent.putExtra("mode_type", mode_type);
				startActivity(intent);
			}
		});
	}
}
