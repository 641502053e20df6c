/*
 * Screen where the user writes an answer to one question whose text and server id arrive in the
 * starting intent, uploads it, and may then edit it. It reuses the question layout, relabelling
 * the heading, hint and thank-you text. Each tap checks connectivity and length, folds line
 * breaks, then runs PostAnswerToServer while return_server_id is 0 and UpdateAnswer afterwards.
 * postdevice_details, called from the post task's background step, stores the server's reply id in
 * return_server_id, which turns later taps into updates. Successful tasks mirror the change into
 * the local my_questions table with type 'answer'; failures only show a toast.
 */
package com.dravaza.hrquestions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AddaAnswer extends ActionBarActivity {

	TextView tv_thank_you;
	Button add_question;
	EditText question;
	/**
	 * Zero until a post succeeds; then the server id of the stored answer, which routes later taps
	 * to UpdateAnswer.
	 */
	int return_server_id = 0;
	/**
	 * The question's text, shown as the heading and saved as the topic of the local answer row.
	 */
	String intent_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_a_question);

		// The shared question layout is relabelled here so it reads as an answer form.
		TextView tv_question_type = (TextView) findViewById(R.id.tv_add_question_type);
		tv_question_type.setText("Please add an Answer here");
		question = (EditText) findViewById(R.id.et_add_question_text);
		question.setHint("Add an answer here");
		add_question = (Button) findViewById(R.id.ib_add_question);
		tv_thank_you = (TextView) findViewById(R.id.tv_thank_you);
		tv_thank_you
				.setText("Thank you for adding answer. \n\nOnce our team verify it, your answer will be live to all users. \n\nThank You.");
		tv_thank_you.setVisibility(View.GONE);

		// getExtras() returns null when the intent has no extras; a missing server_cat_id reads as
		// 0 from getInt and would then be sent as que_id.
		intent_question = getIntent().getExtras().getString(
				"category_name");
		final int server_cat_id = getIntent().getExtras().getInt(
				"server_cat_id");

		TextView tv_topic = (TextView) findViewById(R.id.tv_add_question_topic);
		tv_topic.setText("Q: " + intent_question);

		RelativeLayout rl_my_answers = (RelativeLayout) findViewById(R.id.rl_my_answers);

		// Opens the user's own entries, filtered by the "My Answers" category.
		rl_my_answers.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MyAnswersDetails.class);
				i.putExtra("category_name", "My Answers");
				startActivity(i);
			}
		});

		add_question.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Connectivity comes first, so with no network only the connection toast appears,
				// even for empty text.
				if (haveNetworkConnection())
				{
					if (question.getText().toString().matches(""))
						Toast.makeText(AddaAnswer.this,
								"You have not entered any answer",
								Toast.LENGTH_SHORT).show();
					else if (question.getText().toString().length() < 15)
						Toast.makeText(AddaAnswer.this,
								"You answer is too short !!",
								Toast.LENGTH_SHORT).show();
					else
					{

						// Post a new answer, or update the one already posted

						String s_question = question.getText().toString()
								.replaceAll("[\r\n]+", "\n");
						// Logs the id that decides between posting and updating.
						Log.d("Retunrn Server id", String.valueOf(return_server_id));
						// Zero means no answer has been stored yet, so this posts; any other value
						// updates that stored answer.
						if (return_server_id == 0)
						{
							PostAnswerToServer gatedata = new PostAnswerToServer(
									server_cat_id, s_question);
							gatedata.execute();
						} else
						{
							UpdateAnswer gatedata = new UpdateAnswer(
									return_server_id, s_question);
							gatedata.execute();
						}
					}
				} else
				{
					Toast.makeText(AddaAnswer.this,
							"You need to have a working internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// True when a Wi-Fi or mobile connection is up

	private boolean haveNetworkConnection()
	{
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo)
		{
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	// Http Post Connection with Data

	private Boolean postdevice_details(int server_cat_id, String answer)
			throws ClientProtocolException, IOException {
		// Get an instance of http client
		HttpClient myClient = new DefaultHttpClient();

		// create http post

		HttpPost post = new HttpPost(
				"http://questions.example/android_apps/hr_interview/post_new_answer.php");

		// create name value pair array list to add your data into it to put inside post
		List<BasicNameValuePair> parameters = new ArrayList<>();

		SharedPreferences sharepreference = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Stored login details go with the answer; when absent, the user id falls back to 0 and
		// the name to "AppUser".
		int user_id = sharepreference.getInt("user_id", 0);
		String username = sharepreference.getString("username", "AppUser");

		// que_id ties the answer to the question's server id taken from the intent.
		parameters.add(new BasicNameValuePair("que_id", String
				.valueOf(server_cat_id)));
		parameters.add(new BasicNameValuePair("answer", answer));
		parameters.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		parameters.add(new BasicNameValuePair("username", username));

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
		post.setEntity(entity); // set entity now for your http post

		// Blocking network call, so this method is called only from doInBackground; protocol and
		// IO errors propagate to that caller.
		HttpResponse response = myClient.execute(post);

		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()));

		StringBuilder sb = new StringBuilder();
		String bufferedStringChunk = null;
		// readLine drops line ends, so a reply of "57\n" builds "57".
		while ((bufferedStringChunk = bufferedReader.readLine()) != null)
			sb.append(bufferedStringChunk);
		bufferedReader.close();
		myClient.getConnectionManager().shutdown();
		Boolean b;
		// Trimming then parsing turns " 57 " into 57 and true; a non-integer reply gives false and
		// keeps the previous return_server_id.
		try
		{
			// The server answers with the id of the stored answer
			return_server_id = Integer.parseInt(sb.toString().trim());
			b = true;
		} catch (NumberFormatException e)
		{
			System.out.println("error");
			b = false;
		}
		return b;
	}


	@Override
	protected void onPause()
	{
		super.onPause();

	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}


	/**
	 * Uploads a new answer in the background, then on success records it locally, switches the
	 * button to edit mode and offers to edit or finish.
	 */
	@SuppressLint("SimpleDateFormat")
	class PostAnswerToServer extends AsyncTask<Void, Void, Void> {
		/**
		 * The progress dialog is bound to this activity when the task is built in the click
		 * handler.
		 */
		ProgressDialog Asycdialog = new ProgressDialog(AddaAnswer.this);
		int server_cat_id;
		String answer;
		/**
		 * Stays false if postdevice_details throws, so a network error takes the failure path
		 * below.
		 */
		boolean posted = false;

		public PostAnswerToServer(int server_cat_id, String answer) {
			this.server_cat_id = server_cat_id;
			this.answer = answer;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Asycdialog.setMessage("Uploading Answer to server...");
			// Not cancelable, so the button cannot be tapped again while the upload runs.
			Asycdialog.setCancelable(false);
			Asycdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// postdevice_details also sets return_server_id here, which onPostExecute reads
				// afterwards on the UI thread.
				posted = postdevice_details(server_cat_id, answer);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!posted)
			{
				// Nothing is kept when the server did not store the answer and answer its id.
				Asycdialog.dismiss();
				Toast.makeText(AddaAnswer.this, "Your answer could not be uploaded, please try again",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The date column gets the current day as year, month and day separated by slashes.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			Calendar cal = Calendar.getInstance();
			String current_time = dateFormat.format(cal.getTime());
			ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(
					AddaAnswer.this, getResources().getString(
									R.string.database_name));

			SQLiteDatabase database = dbOpenHelper.openDataBase();

			// Type 'answer' separates this row from question rows in the same table; status, likes
			// and dislikes start at 0.
			String query = "Insert into my_questions (type,topic,my_question,date,status,likes,dislikes,server_id) "
					+ " values  ('answer' , ?, ?, ?,0,0,0,"
					+ return_server_id
					+ ")";
			// Bound in order to the placeholders: the question text as topic, the answer text as
			// my_question, then the date.
			database.execSQL(query, new Object[] { intent_question, answer,
					current_time });
			database.close();
			Asycdialog.dismiss();
			// The orange button and "Edit This" label show that the next tap sends an update.
			add_question.setBackgroundColor(Color.parseColor("#f89406"));
			add_question.setText("Edit This");

			AlertDialog.Builder builder = new AlertDialog.Builder(
					AddaAnswer.this);
			builder.setTitle("Thank You !!");
			builder.setMessage("Your answer is successfully added.\nOnce it gets 10 likes, it will consider as approved and you will also get "
					+ getResources().getString(R.string.post_new_answer)
					+ " points. ");
			builder.setCancelable(true);
			// Closing the dialog keeps the answer in the box; since return_server_id is now set,
			// the next tap runs UpdateAnswer.
			builder.setPositiveButton("Edit Anser",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();

						}
					});

			// Ends the activity once the answer is saved.
			builder.setNegativeButton("I'm Done",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							finish();
							return;
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();

		}
	}



	/**
	 * Sends edited text for an already posted answer, identified by its server id, and only then
	 * rewrites the matching local row.
	 */
	@SuppressLint("SimpleDateFormat")
	class UpdateAnswer extends AsyncTask<Void, Void, Void> {
		ProgressDialog Asycdialog = new ProgressDialog(AddaAnswer.this);
		/**
		 * Copy of the activity's id taken when the task is built; it shadows the outer field.
		 */
		int return_server_id;
		String answer;
		boolean updated = false;

		public UpdateAnswer(int return_server_id, String question) {
			this.return_server_id = return_server_id;
			this.answer = question;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Asycdialog.setMessage("Uploading changes ...");
			Asycdialog.setCancelable(false);
			Asycdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{

				HttpPost post = new HttpPost(
						"http://questions.example/android_apps/hr_interview/edit_answer.php");

				// create name value pair array list to add your data into it to put inside post
				List<BasicNameValuePair> parameters = new ArrayList<>();
				// The server identifies the answer by id; the second field carries the new text.
				parameters.add(new BasicNameValuePair("id", String
						.valueOf(return_server_id)));
				parameters.add(new BasicNameValuePair("answer",
						answer));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters);
				post.setEntity(entity); // set entity now for your http post

				HttpClient myClient = new DefaultHttpClient();
				HttpResponse response = myClient.execute(post);

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(response.getEntity()
								.getContent()));

				StringBuilder sb = new StringBuilder();
				String bufferedStringChunk = null;
				while ((bufferedStringChunk = bufferedReader.readLine()) != null)
					sb.append(bufferedStringChunk);
				bufferedReader.close();
				myClient.getConnectionManager().shutdown();
				// Success rests only on an HTTP 200 status, whatever the body says.
				updated = response.getStatusLine().getStatusCode() == 200;

			} catch (Exception e)
			{
				// Any exception, including a failed connection, leaves updated false and so skips
				// the local write.
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!updated)
			{
				// The local copy changes only with the server's.
				Asycdialog.dismiss();
				Toast.makeText(AddaAnswer.this, "Your changes could not be uploaded, please try again",
						Toast.LENGTH_SHORT).show();
				return;
			}
			ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(
					AddaAnswer.this, getResources().getString(
									R.string.database_name));
			SQLiteDatabase database = dbOpenHelper.openDataBase();

			// Matching both server_id and type 'answer' leaves untouched a question row that
			// shares the same server id.
			String query = "Update my_questions set my_question = ?"
					+ " where (server_id = " + return_server_id
					+ " and type = 'answer')";
			database.execSQL(query, new Object[] { answer });
			database.close();
			// The button stays in edit mode, so the user can keep revising the same answer.
			Asycdialog.dismiss();
		}
	}
}
