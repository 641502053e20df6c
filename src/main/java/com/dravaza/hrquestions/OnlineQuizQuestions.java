/*
 * Loads every question of the set into memory at start, then steps the index current through them.
 * Each option tap writes the choice to the quiz database, updates the right or wrong counter and
 * advances. show_question either shows row current or, once current reaches the list size, closes
 * the database, opens the result screen with the counts, the set id and the elapsed milliseconds,
 * and finishes. The database stays open between taps because each tap writes to it.
 */
package com.dravaza.hrquestions;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;

import java.util.ArrayList;

/**
 * Presents the questions of the set cat_id one at a time, in the order that OnlineQuizResult
 * reviews them. The chosen option is saved as user_ans; after the last question, or on back after
 * an answer, the result opens.
 */
public class OnlineQuizQuestions extends ActionBarActivity {

	private SQLiteDatabase database;
	/**
	 * current indexes questions. When it equals questions.size() the quiz is over.
	 */
	int list_server_id, current = 0, right_questions = 0, wrong_questions = 0;
	long time_start;
	ArrayList<String[]> questions = new ArrayList<String[]>();
	TextView question;
	TextView[] options = new TextView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_current_affiars_results_explain_popup);
		// Elapsed time is measured from here, so it includes the time spent loading the questions.
		time_start = System.currentTimeMillis();
		list_server_id = getIntent().getExtras().getInt("cat_id");
		getSupportActionBar().setTitle(getIntent().getExtras().getString("type"));

		database = new ExternalDbOpenHelper(this, "online_quiz_new_type.db").openDataBase();
		// Each row is stored as row[0] _id, row[1] question, row[2] to row[5] options a to d, and
		// row[6] the answer label.
		String query = "SELECT _id,question,option_a,option_b,option_c,option_d,ans FROM current_affairs_question where list_server_id = ? ORDER BY _id DESC";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(list_server_id) });
		while (cursor.moveToNext()) {
			String[] row = new String[7];
			for (int i = 0; i < 7; i++)
				row[i] = cursor.getString(i);
			questions.add(row);
		}
		cursor.close();

		question = (TextView) findViewById(R.id.question);
		options[0] = (TextView) findViewById(R.id.answer_a);
		options[1] = (TextView) findViewById(R.id.answer_b);
		options[2] = (TextView) findViewById(R.id.answer_c);
		options[3] = (TextView) findViewById(R.id.answer_d);
		add_choice(R.id.ll_option_a, "(A)");
		add_choice(R.id.ll_option_b, "(B)");
		add_choice(R.id.ll_option_c, "(C)");
		add_choice(R.id.ll_option_d, "(D)");
		show_question();
	}

	private void show_question() {
		// With an empty set, current 0 equals size 0, so the result opens at once with both counts
		// at zero.
		if (current == questions.size()) {
			database.close();
			Intent intent = new Intent(getApplicationContext(), OnlineQuizResult.class);
			intent.putExtra("right_questions", right_questions);
			intent.putExtra("wrong_questions", wrong_questions);
			intent.putExtra("list_server_id", list_server_id);
			intent.putExtra("elepsed_time", System.currentTimeMillis() - time_start);
			startActivity(intent);
			finish();
			return;
		}
		String[] row = questions.get(current);
		question.setText(row[1]);
		for (int i = 0; i < 4; i++)
			options[i].setText(row[i + 2]);
	}

	// Back after at least one answer ends the quiz there, as after the last question.
	@Override
	public void onBackPressed() {
		// current 0 means nothing has been answered yet, so back leaves normally without a result.
		if (current == 0) {
			super.onBackPressed();
			return;
		}
		// Jumping to the end sends only the counts so far. Unanswered questions count as neither
		// right nor wrong.
		current = questions.size();
		show_question();
	}

	// Saves the chosen option for the current question, then shows the next one.
	private void add_choice(int layout_id, final String user_ans) {
		findViewById(layout_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] row = questions.get(current);
				database.execSQL("UPDATE current_affairs_question set user_ans = ?, attampted = 1 where _id = ?",
						new Object[] { user_ans, row[0] });
				// The answer is compared with the option label, so row[6] must use the same form.
				// For example, tapping B gives "(B)", which counts as right only when ans is
				// "(B)".
				if (user_ans.equals(row[6]))
					right_questions++;
				else
					wrong_questions++;
				current++;
				show_question();
			}
		});
	}
}
