/*
 * Shows one answer from the local SQLite database, chosen by the id passed in the launching
 * intent, with like, dislike, favourite and share controls and a banner ad that appears only once
 * an ad loads. onCreate reads the row into fields, and the click handlers, the options menu and
 * the background post all read and change those fields. A like or dislike click first updates the
 * local row and the views, then starts PostUserDetailsToServer to post the change. On a readable
 * reply, that task stores the server's counts in the fields and the database, and onPostExecute
 * redraws them. With no Wi-Fi or mobile network connected, like and dislike clicks only show a
 * toast.
 */
package com.dravaza.hrquestions;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;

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

public class DisplayAnswer extends ActionBarActivity {
	/**
	 * Filled from the answers row in onCreate; total_likes and total_dislikes are later changed by
	 * the click handlers and overwritten by a server reply.
	 */
	String question, answer, user_name, share_text;
	/**
	 * is_like, is_dislike and is_favourite count as set only when equal to 1, because every toggle
	 * tests == 1 and treats any other value as unset.
	 */
	int question_id, user_id, total_likes, total_dislikes, is_like, is_dislike,
			is_favourite, server_id, status, server_cat_id;
	/**
	 * Opened once in onCreate and shared by every handler and by the background post.
	 */
	private SQLiteDatabase database;
	TextView tv_total_dislikes, tv_total_likes;

	private AdView adView;
	private LinearLayout layout;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_quote);

		// add ad

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));
		layout = (LinearLayout) findViewById(R.id.ll);
		layout.addView(adView);
		// The ad container starts hidden, and the listener below shows it only in onAdLoaded, so a
		// failed load leaves no empty strip.
		layout.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("B817B97809142E43DD195ED6ADBBDFDB").build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				layout.setVisibility(View.VISIBLE);
			};

			public void onAdFailedToLoad(int errorCode) {
				layout.setVisibility(View.GONE);
				super.onAdFailedToLoad(errorCode);
			};
		});

		ExternalDbOpenHelper dbFile = new ExternalDbOpenHelper(this,
				getResources().getString(R.string.database_name));
		database = dbFile.openDataBase();

		// getExtras() must be non-null here; if the question_id extra is missing, getInt gives 0.
		question = getIntent().getExtras().getString("question");
		question_id = getIntent().getExtras().getInt("question_id");

		getSupportActionBar().setTitle(question);

		TextView tv_question = (TextView) findViewById(R.id.tv_question);
		tv_question.setText(question);

		// Matches on the answers table's id column, not server_id; the que_id column is read into
		// server_cat_id.
		String query = "SELECT answer,user_name,user_id,likes,dislikes,is_like,is_dislike,is_favourite,server_id,status,que_id from answers where id ="
				+ question_id;

		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		// If several rows match, the loop keeps the last one's values; if none match, answer and
		// user_name stay null and every int stays 0.
		if (!cursor.isAfterLast()) {
			do {
				answer = cursor.getString(0);
				user_name = cursor.getString(1);
				user_id = cursor.getInt(2);
				total_likes = cursor.getInt(3);
				total_dislikes = cursor.getInt(4);
				is_like = cursor.getInt(5);
				is_dislike = cursor.getInt(6);
				is_favourite = cursor.getInt(7);
				server_id = cursor.getInt(8);
				status = cursor.getInt(9);
				server_cat_id = cursor.getInt(10);
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Built once here, so sharing always sends the text as loaded, whatever happens later.
		share_text = question + "\n\n" + answer + "\n\n"
				+ "via http://hrapp.example/share";

		TextView tv_anser = (TextView) findViewById(R.id.tv_answer);
		tv_anser.setText(answer);

		TextView tv_user_name = (TextView) findViewById(R.id.tv_user_info);
		tv_user_name.setText(" ~ " + user_name);

		// Only status 1 keeps the top-answer block visible; a missing row gives status 0 and hides
		// it.
		if (status != 1) {
			RelativeLayout rl_display_top_answer = (RelativeLayout) findViewById(R.id.rl_display_top_answer);
			rl_display_top_answer.setVisibility(View.GONE);
		}
		final ImageButton my_like = (ImageButton) findViewById(R.id.ib_like_button);
		if (is_like == 1)
			my_like.setImageResource(R.drawable.like_button_active);

		// like button

		tv_total_likes = (TextView) findViewById(R.id.tv_total_likes);
		tv_total_likes.setText(String.valueOf(total_likes));

		final ImageButton my_dislike = (ImageButton) findViewById(R.id.ib_dislike_button);
		if (is_dislike == 1)
			my_dislike.setImageResource(R.drawable.dislike_button_active);

		tv_total_dislikes = (TextView) findViewById(R.id.tv_total_dislike);
		tv_total_dislikes.setText(String.valueOf(total_dislikes));

		my_like.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The network check comes first, so the local row and views change only when a
				// post can be attempted.
				if (haveNetworkConnection()) {
					// A click on an active like undoes it: for example, 5 likes with is_like 1
					// becomes 4 likes with is_like 0, then "remove" is posted. The local row is
					// written before the post, so the toggle stays even if the post fails.
					if (is_like == 1) {
						total_likes--;
						String query = "UPDATE answers set is_like = 0,likes = "
								+ total_likes + " where id = " + question_id;
						database.execSQL(query);
						is_like = 0;
						my_like.setImageResource(R.drawable.like_button_normal);
						tv_total_likes.setText(String.valueOf(total_likes));
						// The button is passed in so the task can make it unclickable until the
						// post finishes.
						PostUserDetailsToServer gatedata = new PostUserDetailsToServer(
								"likes", "remove", server_id, my_like);
						gatedata.execute();
					} else {
						total_likes++;
						String query = "UPDATE answers set is_like = 1,likes = "
								+ total_likes + " where id = " + question_id;
						database.execSQL(query);
						is_like = 1;
						my_like.setImageResource(R.drawable.like_button_active);
						tv_total_likes.setText(String.valueOf(total_likes));
						PostUserDetailsToServer gatedata = new PostUserDetailsToServer(
								"likes", "add", server_id, my_like);
						gatedata.execute();
					}
				}

				else
					Toast.makeText(DisplayAnswer.this
							,"You need to have a working internet !!"
							,Toast.LENGTH_LONG).show( ) ;
			}
		});

		my_dislike.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (haveNetworkConnection()) {
					// Works like the like handler; the two flags are independent, so a like and a
					// dislike can both be active.
					if (is_dislike == 1) {
						total_dislikes--;
						String query = "UPDATE answers set is_dislike = 0,dislikes ="
								+ total_dislikes
								+ "  where id = "
								+ question_id;
						database.execSQL(query);
						is_dislike = 0;
						my_dislike
								.setImageResource(R.drawable.dislike_button_normal);
						tv_total_dislikes.setText(String
								.valueOf(total_dislikes));
						PostUserDetailsToServer gatedata = new PostUserDetailsToServer(
								"dislikes", "remove", server_id, my_dislike);
						gatedata.execute();
					} else {
						total_dislikes++;
						String query = "UPDATE answers set is_dislike = 1,dislikes ="
								+ total_dislikes
								+ " where id = "
								+ question_id;
						database.execSQL(query);

						is_dislike = 1;

						my_dislike
								.setImageResource(R.drawable.dislike_button_active);
						tv_total_dislikes.setText(String
								.valueOf(total_dislikes));
						PostUserDetailsToServer gatedata = new PostUserDetailsToServer(
								"dislikes", "add", server_id, my_dislike);
						gatedata.execute();
					}

				}

				else
					Toast.makeText(DisplayAnswer.this
							,"You need to have a working internet !!"
							,Toast.LENGTH_LONG).show( ) ;

			}
		});

		RelativeLayout rl_add_new_answer = (RelativeLayout) findViewById(R.id.rl_add_new_answer);
		rl_add_new_answer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// AddaAnswer receives the question text as category_name and the que_id value as
				// server_cat_id.
				Intent intent = new Intent(getApplicationContext(),
						AddaAnswer.class);
				intent.putExtra("category_name", question);
				intent.putExtra("server_cat_id", server_cat_id);
				startActivity(intent);
			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.display_answer_actions, menu);
		MenuItem my_fav_question = menu.findItem(R.id.action_favourite);
		// The icon is switched to active only when the loaded row is a favourite.
		if (is_favourite == 1)
			my_fav_question.setIcon(R.drawable.qp_fav_btn_active);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_favourite:
			// Favourite is toggled only in the local database, with no network check and no server
			// post.
			if (is_favourite == 1) {
				String query = "UPDATE answers set is_favourite = 0 where id = "
						+ question_id;
				database.execSQL(query);
				is_favourite = 0;
				item.setIcon(R.drawable.qp_fav_btn_normal);
				Toast.makeText(this,
						"This answer is removed from favourite",
						Toast.LENGTH_SHORT).show();
			} else {
				String query = "UPDATE answers set is_favourite = 1 where id = "
						+ question_id;
				database.execSQL(query);
				is_favourite = 1;
				item.setIcon(R.drawable.qp_fav_btn_active);
				Toast.makeText(this,
						"This quesanswertion is marked as favourite",
						Toast.LENGTH_SHORT).show();
			}
			return true;

		case R.id.action_share:
			Intent sharing_intent = new Intent(Intent.ACTION_SEND);
			sharing_intent.setType("text/plain");
			// share_text is the question and answer joined by blank lines, as built in onCreate.
			sharing_intent.putExtra(Intent.EXTRA_TEXT, share_text);
			startActivity(Intent.createChooser(sharing_intent,
					"How do you want to share?"));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Returns true if any network reported with type name WIFI or MOBILE, compared ignoring case,
	 * is connected; networks of other types are not counted.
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
	 * Runs on the task's background thread. It posts col_name, type and row_id as form fields,
	 * then reads the whole reply into one string without line breaks and expects "likes,dislikes".
	 * Any exception inside the try is caught, and true is returned either way, so the fields keep
	 * whatever values they hold at that point.
	 */
	private Boolean postdevice_details(String col_name, String type, int row_id)
			throws ClientProtocolException, IOException {

		try {
			HttpClient myClient = new DefaultHttpClient();
			HttpPost myConnection = new HttpPost(
					"http://hrapp.example/android_apps/hr_interview/post_likes_dislikes.php");

			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("col_name", col_name));
			pairs.add(new BasicNameValuePair("type", type));
			pairs.add(new BasicNameValuePair("row_id", String.valueOf(row_id)));

			UrlEncodedFormEntity data = new UrlEncodedFormEntity(pairs);
			myConnection.setEntity(data);

			HttpResponse myResponse = myClient.execute(myConnection);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					myResponse.getEntity().getContent()));
			String bufferedStringChunk = null;
			StringBuilder readContent = new StringBuilder();
			while ((bufferedStringChunk = in.readLine()) != null) {
				readContent.append(bufferedStringChunk);
			}
			in.close();
			// A new client is created for each call and shut down once the body has been read.
			myClient.getConnectionManager().shutdown();
			
			String response = readContent.toString();
			response = response.trim();

			// server replies with "likes,dislikes"
			String[] count_values = response.split(",");
			
			// Example: a reply of " 12,3 \n" trims to "12,3", giving 12 likes and 3 dislikes. A
			// reply with no comma throws on index 1 after total_likes has already been set.
			total_likes = Integer.valueOf(count_values[0]);
			total_dislikes = Integer.valueOf(count_values[1]);
			
			// This update matches rows by server_id, while the click handlers match by id.
			String query = "UPDATE answers set likes = " + total_likes
					+ ",dislikes = " + total_dislikes + " where server_id = "
					+ server_id;
			database.execSQL(query);

			return true;

		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Carries one post: the column name, add or remove, and the server row id. onPreExecute
	 * disables the button and shows a toast, doInBackground posts, and onPostExecute redraws both
	 * counts from the fields and enables the button again. While the button is unclickable, it
	 * cannot start another post.
	 */
	class PostUserDetailsToServer extends AsyncTask<Void, Void, Void> {

		String col_name;
		String type;
		int row_id;
		ImageButton ib;

		public PostUserDetailsToServer(String col_name, String type,
				int row_id, ImageButton ib) {
			this.col_name = col_name;
			this.type = type;
			this.row_id = row_id;
			this.ib = ib;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ib.setClickable(false);
			Toast.makeText(DisplayAnswer.this,
					"Sending details to server", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				postdevice_details(col_name, type, row_id);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Both counts are redrawn because the server reply can change either one, not just the
			// column that was posted.
			tv_total_dislikes.setText(String.valueOf(total_dislikes));
			tv_total_likes.setText(String.valueOf(total_likes));
			ib.setClickable(true);

		}

	}

	@Override
	protected void onDestroy() {
		// Releases the ad view created in onCreate; the null check covers a destroy before it was
		// made.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the banner when the activity returns to the foreground.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

}
