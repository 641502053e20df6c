/*
 * Shows the result screen after an online quiz. It reads the right and wrong answer counts from
 * the launching intent and scores four points per right answer minus one per wrong one, then shows
 * the percentage, the time taken and the stored user name and location. It marks the quiz list as
 * attempted in a bundled SQLite database. If Wi-Fi or mobile data is connected, it posts the
 * result on a background task and shows the server's text reply as the user's rank. A grid of
 * question numbers, coloured from the stored answers, opens a dialog per question, and one
 * StartApp native ad fills a recommended-app panel when it arrives.
 */
package com.dravaza.hrquestions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaza.hrquestions.helper.CustomAdapterGoTo;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class OnlineQuizResult extends ActionBarActivity {

	// Tracking the Type of Quiz
	String type = "online_quiz";

	// variables to get value from DailyCurrentAffairsQuestion
	int wrong_questions, right_questions, score;
	String quiz_name;
	ImageButton play_again, go_home;
	/**
	 * server_cat_id is the key used for both the server post and the local tables, as
	 * list_server_id for questions and server_id for lists. temp_total is the number of answered
	 * questions and sets how many grid tiles there are.
	 */
	int server_cat_id, temp_total, total_questions;
	Typeface font;
	private SQLiteDatabase database2;
	RelativeLayout loading_panel;
	String user_name_text;
	/**
	 * Filled on the background thread by post_discussion_to_server and read in onPostExecute; it
	 * stays null when no reply was read.
	 */
	String user_score_server_text;
	int user_id;
	TextView user_score_rank;
	RelativeLayout user_score_layout;
	/**
	 * Holds milliseconds, since onCreate divides it by 1000 for display.
	 */
	long elapsed_time;
	RelativeLayout rl_recommonded_apps;
	
	
	// FOR STARTAPP NATIVE ARE - BELOW 
	private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
	/**
	 * Stays null until an ad arrives, and both click handlers do nothing while it is null.
	 */
	private NativeAdDetails nativeAd = null;
	private ImageView imgFreeApp = null;
	private TextView txtFreeApp = null;
	private TextView txttotalDownload = null;
	private TextView txtDescription = null;
	private TextView txtcategory = null;
	private RelativeLayout rl_recommonded_app = null;


	/**
	 * Callback for the native ad request made in onCreate. Success fills the recommended-app views
	 * and failure hides the whole panel.
	 */
	AdEventListener nativeAdListener = new AdEventListener() {

		@Override
		public void onReceiveAd(Ad ad) {

			ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
			// Only the first ad is used, matching the single ad requested in onCreate.
			if (ads.size() > 0) {
				nativeAd = ads.get(0);
			}

			if (nativeAd != null) {
				nativeAd.sendImpression(OnlineQuizResult.this);

				// Only two of the five views are checked here; the other three are set whenever
				// these two were found.
				if (imgFreeApp != null && txtFreeApp != null) {
					imgFreeApp.setEnabled(true);
					txtFreeApp.setEnabled(true);
					txttotalDownload.setEnabled(true);
					txtDescription.setEnabled(true);
					txtcategory.setEnabled(true);
					imgFreeApp.setImageBitmap(nativeAd.getImageBitmap());
					txtFreeApp.setText(nativeAd.getTitle());
					txttotalDownload.setText(nativeAd.getInstalls());
					try {
						// A description of 60 characters or more is cut to its first 60 plus an
						// ellipsis. A shorter one makes substring throw, and the catch then shows
						// it whole.
						txtDescription.setText(nativeAd.getDescription().substring(0, 60) + "...");
					} catch (Exception e) {
						txtDescription.setText(nativeAd.getDescription());
					}
					txtcategory.setText(nativeAd.getCategory());
				}
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
			if (rl_recommonded_apps != null) rl_recommonded_apps.setVisibility(View.GONE);
		}

	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialise the StartApp SDK
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		
		
		setContentView(R.layout.daily_current_affairs_answer);
		getSupportActionBar().setTitle("Your Daily Result");
		
		// StartApp Native Ads Code - Below 
        imgFreeApp = (ImageView) findViewById(R.id.imgFreeApp);
		txtFreeApp = (TextView) findViewById(R.id.txtFreeApp);
		txttotalDownload = (TextView) findViewById(R.id.txtTotalDownload);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtcategory = (TextView) findViewById(R.id.txtcategory);
		rl_recommonded_apps = (RelativeLayout) findViewById(R.id.rl_recommonded_apps);
		// Placeholder text that onReceiveAd replaces once an ad arrives.
		if (txtFreeApp != null)
			txtFreeApp.setText("Loading Recommended App ...");
		
		
		// Loading and requesting from Starstapp for Native ad
		startAppNativeAd.loadAd(new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(true).setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE100X100), nativeAdListener);
		
		// Sending Click action to Starapp on Click
		rl_recommonded_apps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nativeAd != null) {
					nativeAd.sendClick(OnlineQuizResult.this);
				}
			}
		});

		// Getting all the Layout & Views
		user_score_rank = (TextView) findViewById(R.id.user_score_rank);
		user_score_layout = (RelativeLayout) findViewById(R.id.user_score_rank_layout);
		// The rank row stays hidden until onPostExecute gets a reply from the server.
		user_score_layout.setVisibility(View.GONE);
		
		// getting font for applying to the Views
		font = Typeface.createFromAsset(getAssets(), "gargi.ttf");
		TextView user_name = (TextView) findViewById(R.id.tv_user_name);
		TextView user_score = (TextView) findViewById(R.id.tv_user_score);
		TextView user_location = (TextView) findViewById(R.id.tv_user_location);
		
		// Prograsbar before Posting Result to Server
		loading_panel = (RelativeLayout) findViewById(R.id.loadingPanel);
		// The spinner stays up until the post finishes, or until do_post_question finds no
		// network.
		loading_panel.setVisibility(View.VISIBLE);

		wrong_questions = getIntent().getExtras().getInt("wrong_questions");
		right_questions = getIntent().getExtras().getInt("right_questions");
		// For example, 7 right and 3 wrong give 7 * 4 - 3 = 25.
		score = right_questions * 4 - wrong_questions;
		temp_total = right_questions + wrong_questions;

		if (temp_total > 0) {
			// Integer division truncates, so 2 right out of 3 shows 66%.
			int percent = (right_questions * 100) / temp_total;
			user_score.setText(String.valueOf(percent) + "%");
		} else {
			// With no answers there is nothing to score, so the screen closes and the main screen
			// opens. The return skips the database and network steps, which is why onDestroy must
			// allow database2 to be null.
			finish();
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			// With no answer there is nothing to save or post.
			return;
		}

		// getting server id to post to category user_level id
		server_cat_id = getIntent().getExtras().getInt("list_server_id");
		// The key must match the one the launching activity puts in the extras.
		elapsed_time = getIntent().getExtras().getLong("elepsed_time");
		// Truncates to whole seconds, so 45300 ms shows as "45 S".
		int elpsed_time_int = (int) (elapsed_time / 1000);
		TextView user_elapsed_time = (TextView) findViewById(R.id.tv_user_time);
		user_elapsed_time.setText(String.valueOf(elpsed_time_int) + " S");

		// Mentioning User Details
		SharedPreferences sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
		user_name_text = sharepreference.getString("username", "Guest");
		String user_location_text = sharepreference.getString("userlocation", "India");
		// Defaults to 0 when no user id has been stored, and that 0 is what gets posted.
		user_id = sharepreference.getInt("user_id", 0);

		user_name.setText(user_name_text);
		user_location.setText(user_location_text);
		// End of setting user name & location

		// Open the local quiz database
		database2 = new ExternalDbOpenHelper(OnlineQuizResult.this, "online_quiz_new_type.db").openDataBase();

		// Building the raw score string, e.g. "score/max"
		int completed_questions = right_questions + wrong_questions;
		// For example, 10 answered questions give a maximum of 40, so the raw score string becomes
		// "25/40".
		int max_score = completed_questions * 4;
		String raw_score = String.valueOf(score) + "/" + String.valueOf(max_score);

		// Post Questions to local DB
		save_question_ans(server_cat_id, completed_questions, raw_score);

		// Start a New Asynctask and post to server
		do_post_question();

		// Grid of question numbers, marked with the user's answers
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		// Must come after database2 is opened and server_cat_id is read, because getAns queries
		// with both. The tiles number 1..temp_total, and the labels come in descending _id order.
		CustomAdapterGoTo adapter = new CustomAdapterGoTo(this, getData(), getAns());

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tile position is used as the row offset in the same descending _id order
				// that getAns used, so each tile opens the question whose label it shows.
				display_result_popup(server_cat_id, position);
			}
		});

	}

	/**
	 * Loads one stored question by its position and shows it in a dialog. It highlights the option
	 * the user chose: green when it matches the correct answer, red when it does not.
	 */
	public void display_result_popup(int list_server_id, int offset) {

		final Dialog dialog = new Dialog(OnlineQuizResult.this);
		dialog.setContentView(R.layout.daily_current_affiars_results_explain_popup);
		dialog.setTitle("Your Result");
		TextView question = (TextView) dialog.findViewById(R.id.question);
		RelativeLayout ll_a = (RelativeLayout) dialog.findViewById(R.id.ll_option_a);
		RelativeLayout ll_b = (RelativeLayout) dialog.findViewById(R.id.ll_option_b);
		RelativeLayout ll_c = (RelativeLayout) dialog.findViewById(R.id.ll_option_c);
		RelativeLayout ll_d = (RelativeLayout) dialog.findViewById(R.id.ll_option_d);

		final TextView tv_answer_a = (TextView) dialog.findViewById(R.id.answer_a);
		final TextView tv_answer_b = (TextView) dialog.findViewById(R.id.answer_b);
		final TextView tv_answer_c = (TextView) dialog.findViewById(R.id.answer_c);
		final TextView tv_answer_d = (TextView) dialog.findViewById(R.id.answer_d);
		TextView correct_ans_explain = (TextView) dialog.findViewById(R.id.correct_ans_explain);

		// Applying font to all the Text view
		question.setTypeface(font);
		tv_answer_a.setTypeface(font);
		tv_answer_b.setTypeface(font);
		tv_answer_c.setTypeface(font);
		tv_answer_d.setTypeface(font);
		correct_ans_explain.setTypeface(font);

		// Showing up the popup to User
		dialog.show();

		// LIMIT 1 OFFSET picks a single row, so offset 0 is the question with the highest _id.
		// Column indexes used below: 0 is user_ans, 1 is ans, 2 is question, and 3 to 6 are
		// options A to D.
		String query = "SELECT " + "user_ans" + "," + "ans" + "," + "question" + "," + "option_a" + "," + "option_b"
				+ "," + "option_c" + "," + "option_d" + "," + "ans" + "," + "description" + "," + "_id"
				+ " FROM current_affairs_question " + " where " + " list_server_id = " + list_server_id
				+ " ORDER BY _id DESC LIMIT 1 OFFSET " + offset;

		Cursor friendCursor1 = database2.rawQuery(query, null);
		friendCursor1.moveToFirst();

		// If no row exists at that offset, the dialog stays open with the layout's own text.
		if (!friendCursor1.isAfterLast()) {
			do {

				question.setText(friendCursor1.getString(2));
				tv_answer_a.setText(friendCursor1.getString(3));
				tv_answer_b.setText(friendCursor1.getString(4));
				tv_answer_c.setText(friendCursor1.getString(5));
				tv_answer_d.setText(friendCursor1.getString(6));
				String user_ans = friendCursor1.getString(0);
				String correct_ans = friendCursor1.getString(1);

				// Answers are stored as labels such as "(A)" and compared as exact strings. A
				// value outside the four labels colours no option.
				if (user_ans.equals(correct_ans)) {
					correct_ans_explain.setText("You are right");
					if (user_ans.equals("(A)")) {
						ll_a.setBackgroundColor(0xFF05700A);
						tv_answer_a.setTextColor(Color.WHITE);
					}
					if (user_ans.equals("(B)")) {
						ll_b.setBackgroundColor(0xFF05700A);
						tv_answer_b.setTextColor(Color.WHITE);
					}
					if (user_ans.equals("(C)")) {
						ll_c.setBackgroundColor(0xFF05700A);
						tv_answer_c.setTextColor(Color.WHITE);
					}
					if (user_ans.equals("(D)")) {
						ll_d.setBackgroundColor(0xFF05700A);
						tv_answer_d.setTextColor(Color.WHITE);
					}

				} else {
					// In this branch only the chosen wrong option is coloured; the correct one is
					// named in the text, not highlighted.
					correct_ans_explain.setText("You are wrong, Correct ans is " + correct_ans);
					correct_ans_explain.setTextColor(Color.RED);

					if (user_ans.equals("(A)")) {
						tv_answer_a.setTextColor(Color.WHITE);
						ll_a.setBackgroundColor(Color.RED);
					}
					if (user_ans.equals("(B)")) {
						tv_answer_b.setTextColor(Color.WHITE);
						ll_b.setBackgroundColor(Color.RED);
					}
					if (user_ans.equals("(C)")) {
						tv_answer_c.setTextColor(Color.WHITE);
						ll_c.setBackgroundColor(Color.RED);
					}

					if (user_ans.equals("(D)")) {
						tv_answer_d.setTextColor(Color.WHITE);
						ll_d.setBackgroundColor(Color.RED);
					}
				}

			} while (friendCursor1.moveToNext());
		}
		friendCursor1.close();

	}

	// for int list display

	public ArrayList<Integer> getData() {
		ArrayList<Integer> mListItems = new ArrayList<Integer>();

		// Produces 1..temp_total, for example [1, 2, 3] for three answered questions.
		for (int i = 0; i < temp_total; i++) {
			mListItems.add(i + 1);
		}

		return mListItems;

	}

	/**
	 * Builds one label per stored question of this list, newest _id first: "right" when the stored
	 * answer equals the correct one, "wrong" when it differs, and "no" when it is empty.
	 */
	public ArrayList<String> getAns() {
		ArrayList<String> mListItems2 = new ArrayList<String>();

		String query = "Select " + "user_ans" + "," + "ans" + " FROM current_affairs_question" + " WHERE "
				+ "list_server_id" + " = " + server_cat_id + " ORDER BY _id DESC";
		Cursor friendCursor = database2.rawQuery(query, null);

		friendCursor.moveToFirst();

		if (!friendCursor.isAfterLast()) {
			do {
				try {
					String user_ans = friendCursor.getString(0);
					String correct_ans = friendCursor.getString(1);

					// matches("") is true only for the empty string, meaning an unanswered
					// question.
					if (!user_ans.matches("")) {
						if (user_ans.equals(correct_ans)) {
							mListItems2.add("right");
						} else {
							mListItems2.add("wrong");
						}
					} else {
						mListItems2.add("no");
					}
				}

				catch (Exception e) {
					// Any failure reading a row, such as a null user_ans, is labelled "no", so the
					// list keeps one entry per row.
					mListItems2.add("no");
				}

			} while (friendCursor.moveToNext());
		}

		friendCursor.close();

		return mListItems2;

	}

	private void save_question_ans(int list_server_id, int completed_questions, String score) {

		// Marks the list attempted and stores the count and the quoted raw score text, for example
		// '25/40'. The row is found by server_id, the same id the questions use as list_server_id.
		String query = "UPDATE current_affairs_list set " + "attampted = 1," + "completed_questions="
				+ completed_questions + "," + "score = " + "'" + score + "'" + " where " + " server_id = "
				+ list_server_id;

		database2.execSQL(query);
	}

	private void do_post_question() {
		// Check the internet connection first;
		// if there is none, just hide the progressbar

		if (haveNetworkConnection() == true) {

			// The task is handed the values as they are at this point in onCreate.
			PostUserDetailsToServer gatedata = new PostUserDetailsToServer(user_name_text, user_id, server_cat_id,
					score, elapsed_time, wrong_questions, right_questions);

			gatedata.execute();
		} else {
			loading_panel.setVisibility(View.GONE);
		}

	}

	/**
	 * True when any Wi-Fi or mobile network reports itself connected; other network types are not
	 * considered.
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
	 * Sends the result off the UI thread, then updates the activity's views in onPostExecute,
	 * which runs on the UI thread.
	 */
	class PostUserDetailsToServer extends AsyncTask<Void, Void, Void> {

		String user_name;
		int server_cat_id;
		int user_id;
		int score;
		int wrong_questions;
		int right_questions;
		long elapsed_time;

		public PostUserDetailsToServer(String user_name, int user_id, int server_cat_id, int score,
				long elapsed_time2, int wrong_questions, int right_questions) {
			this.user_name = user_name;
			this.server_cat_id = server_cat_id;
			this.user_id = user_id;
			this.score = score;
			this.elapsed_time = elapsed_time2;
			this.wrong_questions = wrong_questions;
			this.right_questions = right_questions;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Posts the result to the server and stores its reply
			try {
				// Only four values are passed here; post_discussion_to_server reads elapsed time
				// and the answer counts from the activity's fields, which hold the same values.
				post_discussion_to_server(user_name, user_id, server_cat_id, score);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Network errors are printed and swallowed. user_score_server_text then stays null,
			// and onPostExecute reports that to the user.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The spinner is hidden whether or not a reply arrived.
			loading_panel.setVisibility(View.GONE);

			// Without a reply from the server there is no rank to show.
			if (user_score_server_text == null) {
				Toast.makeText(OnlineQuizResult.this, "Your result could not be sent, so no rank is shown",
						Toast.LENGTH_SHORT).show();
				return;
			}
			user_score_layout.setVisibility(View.VISIBLE);

			// The server's reply text is shown as it came back, without parsing.
			user_score_rank.setText(user_score_server_text);

		}
	}

	/**
	 * Sends eight form-encoded fields by HTTP POST and reads the whole response body. It stores
	 * the trimmed body in user_score_server_text and returns true once it is stored. It blocks, so
	 * it runs only from doInBackground.
	 */
	private Boolean post_discussion_to_server(String user_name, int user_id, int server_cat_id, int score)
			throws ClientProtocolException, IOException {

		HttpClient myClient = new DefaultHttpClient();
		HttpPost myConnection = new HttpPost("http://quizserver.example/android_apps/apti_and_lr/post_daily_quiz_result.php");

		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		// addind the parameters
		parameters.add(new BasicNameValuePair("server_cat_id", String.valueOf(server_cat_id)));
		parameters.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
		parameters.add(new BasicNameValuePair("score", String.valueOf(score)));
		parameters.add(new BasicNameValuePair("elapsed_time", String.valueOf(elapsed_time)));
		parameters.add(new BasicNameValuePair("wrong_questions", String.valueOf(wrong_questions)));
		parameters.add(new BasicNameValuePair("right_questions", String.valueOf(right_questions)));
		parameters.add(new BasicNameValuePair("user_name", user_name));
		parameters.add(new BasicNameValuePair("type", type));

		UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(parameters);
		myConnection.setEntity(encodedFormEntity);

		HttpResponse myResponse = myClient.execute(myConnection);
		BufferedReader myReader = new BufferedReader(new InputStreamReader(myResponse.getEntity().getContent()));

		StringBuilder myStringBuilder = new StringBuilder();
		// Buffered reading.
		String bufferedStringChunk = "";
		// readLine drops line breaks, so a reply of "Rank\n5" is stored as "Rank5".
		while ((bufferedStringChunk = myReader.readLine()) != null) {
			myStringBuilder.append(bufferedStringChunk);
		}
		myReader.close();
		// Shuts the client's connection manager down, since a new client is made on each call.
		myClient.getConnectionManager().shutdown();

		Boolean valueSet = false;
		try {

			user_score_server_text = myStringBuilder.toString().trim();
			valueSet = true;
		} catch (NumberFormatException e) {
			valueSet = false;
		}
		return valueSet;
	}

	// rl_recommonded_app
	public void freeAppClick(View view) {
		if (nativeAd != null) {
			nativeAd.sendClick(OnlineQuizResult.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// database2 is null when onCreate returned early with no answers, hence the check before
		// closing.
		if (database2 != null)
			database2.close();
	}

}
