/*
 * Shows one article in a WebView, either built as HTML from a row of the bundled banking_awareness
 * table or taken ready-made from the intent, chosen by the source extra. onCreate reads the stored
 * font size, sets up a banner and a full-screen ad that share one request, builds article_string
 * and loads it, while the text zoom itself is applied once the options menu is created. The menu
 * raises or lowers the zoom and saves it under the same preference key, or shares the topic. Back
 * may show the full-screen ad, opens MainActivity when the screen came from a notification, then
 * finishes.
 */
package com.dravaza.hrquestions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class ReadBankingAwareness extends ActionBarActivity {

	WebView webView;
	// HTML handed to the WebView; it stays empty when the query finds no row, which gives a blank
	// page.
	String article_string = "";
	private RelativeLayout loading_panel;
	private ImageView error_image;
	Context context;
	String url;
	int server_id=0;
	SharedPreferences sharepreference;

	private com.google.android.gms.ads.AdView adView;
	private LinearLayout layout;
	// time_start is set in onCreate and time_end on back; their difference decides whether the
	// full-screen ad may show.
	long time_start, time_end;

	private com.google.android.gms.ads.InterstitialAd interstitial; /*
																	 * for full
																	 * screen ad
																	 */
	protected boolean admob_fullscreen_loaded;
	// Font step stored under detail_CA_font_size; the WebView zoom percent is six times it, so the
	// default 20 gives 120%.
	int text_zoom=20;
	// source keeps the intent's source extra for the check in onBackPressed; topic is filled only
	// from a database row and feeds the share text.
	String source="",topic;
	String category;
	private SQLiteDatabase database;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_live);
		context=this;
		time_start = System.currentTimeMillis();
		sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
		text_zoom = sharepreference.getInt("detail_CA_font_size", 20);
		
		webView = (WebView) findViewById(R.id.the_webview);
		error_image = (ImageView) findViewById(R.id.iv_error_image);
		loading_panel = (RelativeLayout) findViewById(R.id.loadingPanel);
		// Hidden at once; nothing in this class shows it again.
		loading_panel.setVisibility(RelativeLayout.GONE);
		adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID)); // put
																			// ad-unit-id
		interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.Interstitial_AD_UNIT_ID));

		layout = (LinearLayout) findViewById(R.id.ll_adview);
		layout.addView(adView);

		// The banner container stays hidden until the listener below reports a loaded ad.
		layout.setVisibility(LinearLayout.GONE);

		// One request serves both the banner and the full-screen ad; the added devices receive
		// test ads.
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
				.addTestDevice(
						com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR) // emulator
				.addTestDevice("ABEBF1F740F05FCE4AC3F7FBC20F11C9")
				.addTestDevice("B817B97809142E43DD195ED6ADBBDFDB")
				.build();
		adView.loadAd(adRequest);
		interstitial.loadAd(adRequest);
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdLoaded() {
				layout.setVisibility(LinearLayout.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				layout.setVisibility(LinearLayout.GONE);
				super.onAdFailedToLoad(errorCode);
			}
		});
		// The flag is read in onBackPressed, and displayInterstitial checks isLoaded again before
		// showing.
		interstitial
				.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdLoaded() {
						admob_fullscreen_loaded = true;
					}
				});
		
		
		// The source extra must be present. "General Awareness" and "Placement Ppapers" load the
		// article from the bundled database by server_id; any other value expects finished HTML in
		// the article extra.
		String type = this.getIntent().getExtras().getString("source");
		source = type;
		
		if(type.equals("General Awareness") || type.equals("Placement Ppapers")){
		category=this.getIntent().getExtras().getString("subject");
		// getInt yields 0 when the extra is absent.
		server_id=this.getIntent().getExtras().getInt("server_id");
		getSupportActionBar().setTitle(category);

		// Opened for the single query below and closed right after the cursor.
		database=new ExternalDbOpenHelper(this,getResources().getString(R.string.database_name)).openDataBase();
		
		Cursor friendCursor1;
		// server_id is an int, so the concatenation puts a plain number into the SQL.
		String query1 = "SELECT topic,subtopic,description,source,last_updated,written_by FROM banking_awareness where server_id= "+server_id;
		System.out.println(query1);
		friendCursor1 = database.rawQuery(query1, null);
		
		friendCursor1.moveToFirst();
		// Each row rewrites article_string, so with several rows the last one wins.
		if (!friendCursor1.isAfterLast()) {
	        do {
	        	topic = friendCursor1.getString(0);
	            String subtopic = friendCursor1.getString(1);
	            String description = friendCursor1.getString(2);
	            // The article's own source line; the field keeps the screen's source extra for back.
	            String source = friendCursor1.getString(3);
	            String date = friendCursor1.getString(4);
	            String written_by= friendCursor1.getString(5);
			
			try {
				// Turns the stored yyyy-MM-dd text into weekday, day, short month and year; on
				// ParseException date keeps the raw stored text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d = sdf.parse(date);
				sdf.applyPattern("E, d MMM y");
				date = sdf.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Layout: subtopic as heading, then date and author, then the description in a
			// bordered box, then the row's source text.
			article_string = "<body style=\"background-color:#FFF;\"><h4>"
					+ subtopic + "</h4><div>" + date
					+ " : "+written_by+"</div><hr>" +
					"<div style=\"padding:10px;border:2px solid #FFD76C;background-color:#FFF;\">"+description+"</div><br><br>"
								+ source + "</body>";
					
					
	        }while (friendCursor1.moveToNext());
	    }
		friendCursor1.close();
		database.close();
		}else{
			article_string = this.getIntent().getExtras().getString("article");
			
			// Fixed title for any source other than the two database ones.
			getSupportActionBar().setTitle("Banking News");
		}
		
		
		// JavaScript, plugins and DOM storage are enabled so scripts inside the article HTML can
		// run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new WebViewClient()); // keep page loads inside the app

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// With a base URL the page is taken as it is; loadData would cut it at the first '#'.
		webView.loadDataWithBaseURL(null, article_string, "text/html; charset=utf-8", "utf-8", null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.read_activity_actions, menu);
		
		MenuItem increase_font=menu.findItem(R.id.increase_font);
		MenuItem reduce_font=menu.findItem(R.id.reduce_font);
		// setTextZoom needs API 14; below it the font items are hidden and the stored zoom is
		// never applied.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
		    increase_font.setVisible(false);
		    reduce_font.setVisible(false);
		}else{
			WebSettings settings = webView.getSettings();
			// Zoom is applied here rather than in onCreate, so the page shows the default size
			// until the menu is built.
			settings.setTextZoom(text_zoom*6);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		boolean result=true;
		switch(menuItem.getItemId()){
		// Each step moves the zoom by six points, e.g. 20 to 21 takes it from 120% to 126%; the
		// new value is saved so Settings and later articles start from it.
		case R.id.increase_font:
			text_zoom++;
            WebSettings settings = webView.getSettings();
            settings.setTextZoom(text_zoom*6);
			SharedPreferences.Editor editor1 = sharepreference.edit();
			editor1.putInt("detail_CA_font_size", text_zoom);
			editor1.commit();
			System.out.println(text_zoom);
			break;
		case R.id.reduce_font:
			// Same as above one step down; text_zoom has no lower bound here.
			text_zoom--;
            WebSettings settings1 = webView.getSettings();
            settings1.setTextZoom(text_zoom*6);
			SharedPreferences.Editor editor2 = sharepreference.edit();
			editor2.putInt("detail_CA_font_size", text_zoom);
			editor2.commit();
			System.out.println(text_zoom);
			break;
		// The share text uses topic, which only the database path sets, and the sharing_url
		// string.
		case R.id.share_app:
			Intent sharing_intent=new Intent(android.content.Intent.ACTION_SEND); 
	        sharing_intent.setType("text/plain");
	        sharing_intent.putExtra(android.content.Intent.EXTRA_TEXT, "Checkout "+topic+" at \n\n\n ~ via "+getResources().getString(R.string.sharing_url));
	        startActivity(Intent.createChooser(sharing_intent, "How do you want to share?"));
			break;
		default:
			// Any other item, such as home or up, goes to the default handling.
			result = super.onOptionsItemSelected(menuItem);

		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is paused in onPause, resumed here and destroyed in onDestroy.
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		time_end = System.currentTimeMillis();
		// The ad shows only after more than 12000 ms (12 s) on screen and once its load flag is
		// set.
		if (time_end - time_start > 12000 && admob_fullscreen_loaded) {
			displayInterstitial();
		}
		 // A launch from a notification starts MainActivity, so back leads into the app's main
		 // screen.
		 if(source.equals("notification")){
			Intent intent;
			intent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
