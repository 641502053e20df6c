/*
 * Shows a splash screen for 1.5 seconds and then routes by the "type" extra. "imp_link" opens the
 * url in a view intent, "new_questions" opens FetchOnlineData and "online_quiz" opens
 * OnlineQuizPushTypeSelect, each of the last two passing the extras along with the source
 * "notification". Any other type opens MainActivity. Leaving the screen cancels the timer and
 * finishes the activity.
 */
package com.dravaza.hrquestions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;

public class ExamGkSplashOther extends ActionBarActivity {
	
	CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_gk_splash);
		
	    String appname = getResources().getString(R.string.app_name);
			
		getSupportActionBar().setTitle(appname);
		
		// Runs for 1500 ms with 500 ms ticks; the ticks do nothing and only onFinish acts.
		timer = new CountDownTimer(1500, 500) {
			public void onTick(long millisUntilFinished) {}

			public void onFinish() {
				
								
				// The extras are read when the timer fires; the intent must carry them, and "type"
				// must be non-null because equals is called on it.
				String type  = getIntent().getExtras().getString("type");
				String url   = getIntent().getExtras().getString("url");
				String title = getIntent().getExtras().getString("title");
				String language = getIntent().getExtras().getString("language");
				String question_ids = getIntent().getExtras().getString("question_ids");
				
				System.out.println(type); 
				
				// MainActivity stays the target when the type matches none of the three branches.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				if(type.equals("imp_link"))
	 			{
					Uri uri = Uri.parse(url);     
					intent = new Intent(Intent.ACTION_VIEW, uri);     
				}
				else if(type.equals("new_questions"))
				{
					intent = new Intent(getApplicationContext(), FetchOnlineData.class);				
					intent.putExtra("url", url);
					intent.putExtra("name", title);
					intent.putExtra("language", language);
					intent.putExtra("type", type);
					intent.putExtra("source", "notification");
				}
				else if(type.equals("online_quiz"))
				{
					intent = new Intent(getApplicationContext(), OnlineQuizPushTypeSelect.class);
					intent.putExtra("url", url);
					intent.putExtra("name", title);
					intent.putExtra("question_ids", question_ids);
					intent.putExtra("language", language);
					intent.putExtra("type", type);
					intent.putExtra("source", "notification");
				}
				
				startActivity(intent);				
			}
		}.start();
		
	}
	
	@Override
	protected void onPause() {
	super.onPause();
		// Finishing here keeps the splash out of the back stack; the timer goes with it.
		timer.cancel();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling here means onFinish cannot start a second screen after the user has already
		// backed out.
		timer.cancel();
		finish();
	}

	
}
