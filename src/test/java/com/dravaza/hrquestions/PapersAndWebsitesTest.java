/*
 * These tests run against the Harness stub server and expect banking_awareness to start empty, as
 * the first assertions show. The helpers open screens, click menu items and then idle the main
 * looper, render each adapter row's texts into one string, and follow a row tap into the activity
 * it starts. Each test then compares toasts, rendered rows and database contents before and after
 * the action.
 */
package com.dravaza.hrquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/** Placement papers, their articles, important websites and the in-app browser. */
public class PapersAndWebsitesTest extends Harness {
  /**
   * The toast that every network action shows while the device is offline.
   */
  static final String NO_NET = "You need to have a working internet !!";

  /**
   * Inserts a row with a fixed priority of 2 and a chosen server_id, topic and date.
   */
  static void article(int serverId, String topic, String date) {
    exec("INSERT INTO banking_awareness (server_id, topic, subtopic, description, source, last_updated,"
        + " written_by, priority) VALUES (?, ?, 'Sub', 'Text', 'Src', ?, 'Me', 2)", serverId, topic, date);
  }

  static DisplayTopicMode papers() {
    return open(DisplayTopicMode.class, "mode_type", "Placement Ppapers");
  }

  /**
   * Without idling, the toast and the list would still show the state from before the action's
   * background result arrived.
   */
  static void click(Activity screen, int item) {
    shadowOf(screen).clickMenuItem(item);
    idle();
  }

  static ListView list(Activity screen) {
    return (ListView) screen.findViewById(R.id.list);
  }

  /** Each row's texts of the given views, joined with " ", rows joined with "|". */
  static String rows(Activity screen, int... views) {
    ListView list = list(screen);
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Passing null as convertView forces a fresh inflate, so each row is read from its own views
      // and not from a recycled one.
      View row = list.getAdapter().getView(i, null, list);
      out.append(i > 0 ? "|" : "");
      for (int v = 0; v < views.length; v++)
        out.append(v > 0 ? " " : "").append(((TextView) row.findViewById(views[v])).getText());
    }
    return out.toString();
  }

  /**
   * Checks which class was started, then builds that activity from the same intent so it sees the
   * same extras.
   */
  static <T extends Activity> T tap(Activity screen, int position, Class<T> next) {
    list(screen).performItemClick(null, position, 0);
    Intent intent = started();
    assertEquals(next.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(next, intent).setup().get();
  }

  /**
   * The reader shows its HTML through loadDataWithBaseURL, and this returns the last data it was
   * given.
   */
  static String page(ReadBankingAwareness read) {
    return shadowOf(read.webView).getLastLoadDataWithBaseURL().data;
  }

  @Test
  public void updateDownloadsPapersAndListsTopicsByPriority() {
    DisplayTopicMode screen = papers();
    assertEquals("", rows(screen, R.id.tv_topic));
    click(screen, R.id.action_update);
    // The stub server holds seven articles: one Verbal Ability, three Logical Reasoning and three
    // Quantitative Aptitude, with topics listed in the asserted order. A second update adds
    // nothing and leaves the list the same.
    assertEquals("7 New Articles Added", toast());
    String topics = "Verbal Ability 1 Papers|Logical Reasoning 3 Papers|Quantitative Aptitude 3 Papers";
    assertEquals(topics, rows(screen, R.id.tv_topic, R.id.tv_total_questions));
    click(screen, R.id.action_update);
    assertEquals("No new article available", toast());
    assertEquals(topics, rows(screen, R.id.tv_topic, R.id.tv_total_questions));
    assertEquals("1|2|3|4|5|6|7", query(MAIN_DB, "SELECT server_id FROM banking_awareness ORDER BY server_id"));
  }

  @Test
  public void updateFetchesOnlyAboveLocalMaxThenReprioritisesAndDeletes() {
    // With a local maximum of 3, only server ids above it are fetched, 4 to 7, giving "4 New
    // Articles Added". The existing row 3 still has its priority rewritten to 5.
    article(3, "Quantitative Aptitude", "2024-04-03");
    click(papers(), R.id.action_update);
    assertEquals("4 New Articles Added", toast());
    assertEquals("3|4|5|6|7", query(MAIN_DB, "SELECT server_id FROM banking_awareness ORDER BY server_id"));
    assertEquals("5", query(MAIN_DB, "SELECT priority FROM banking_awareness WHERE server_id = 3"));
    assertEquals("0", query(MAIN_DB, "SELECT priority FROM banking_awareness WHERE server_id = 4"));

    // Row 99 is not on the server, so the next update deletes it and it drops out of the already
    // open screen's list.
    article(99, "Gone", "2024-04-09");
    DisplayTopicMode screen = papers();
    assertTrue(rows(screen, R.id.tv_topic).contains("Gone"));
    click(screen, R.id.action_update);
    assertEquals("No new article available", toast());
    assertEquals("3|4|5|6|7", query(MAIN_DB, "SELECT server_id FROM banking_awareness ORDER BY server_id"));
    assertFalse(rows(screen, R.id.tv_topic).contains("Gone"));
  }

  @Test
  public void updateIsOnlyForPapersAndNeedsInternet() {
    // The update item is hidden in a non-paper mode. Offline, it only toasts and the table stays
    // empty.
    DisplayTopicMode interview = open(DisplayTopicMode.class, "mode_type", "interviw");
    assertFalse(shadowOf(interview).getOptionsMenu().findItem(R.id.action_update).isVisible());
    DisplayTopicMode screen = papers();
    assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_update).isVisible());
    online(false);
    click(screen, R.id.action_update);
    assertEquals(NO_NET, toast());
    assertEquals("0", query(MAIN_DB, "SELECT count(*) FROM banking_awareness"));
  }

  @Test
  public void topicsOpenTheirSingleArticleOrTheirArticleList() {
    DisplayTopicMode screen = papers();
    click(screen, R.id.action_update);
    // Verbal Ability has one article, so its row opens the reader directly with source "Placement
    // Ppapers" and server_id 4. A topic with several articles opens the list instead.
    ReadBankingAwareness single = tap(screen, 0, ReadBankingAwareness.class);
    assertEquals("Placement Ppapers", single.getIntent().getStringExtra("source"));
    assertEquals(4, single.getIntent().getIntExtra("server_id", 0));
    assertEquals("Verbal Ability", single.getSupportActionBar().getTitle());
    assertTrue(page(single).contains("Reading Comprehension"));

    // Priorities 7→0, 5→1 and 6→2 order the list as Calendars, Coding and Decoding, Number Series,
    // so tapping position 1 opens server_id 5.
    exec("UPDATE banking_awareness SET priority = CASE server_id WHEN 7 THEN 0 WHEN 5 THEN 1 ELSE 2 END"
        + " WHERE topic = 'Logical Reasoning'");
    GeneralAwarenessArticleList articles = tap(screen, 1, GeneralAwarenessArticleList.class);
    assertEquals("Logical Reasoning", articles.getSupportActionBar().getTitle());
    assertEquals("Calendars|Coding and Decoding|Number Series", rows(articles, R.id.tv_topic));
    ReadBankingAwareness read = tap(articles, 1, ReadBankingAwareness.class);
    assertEquals("General Awareness", read.getIntent().getStringExtra("source"));
    assertEquals("Logical Reasoning", read.getIntent().getStringExtra("subject"));
    assertEquals(5, read.getIntent().getIntExtra("server_id", 0));
    assertTrue(page(read).contains("Coding and Decoding"));
  }

  static ReadBankingAwareness read(int serverId) {
    return open(ReadBankingAwareness.class, "source", "General Awareness", "subject", "Topic", "server_id", serverId);
  }

  @Test
  public void articleShowsItsFieldsZoomsAndShares() {
    // The row is inserted with no priority, leaving the column at its default.
    exec("INSERT INTO banking_awareness (server_id, topic, subtopic, description, source, last_updated,"
        + " written_by) VALUES (4, 'Verbal Ability', 'Reading', 'Read the questions first.',"
        + " 'Practice notes', '2024-04-04', 'Editorial Team')");
    ReadBankingAwareness read = read(4);
    String page = page(read);
    // The stored date "2024-04-04" is shown as "Thu, 4 Apr 2024" before the author.
    for (String part : new String[] {"<h4>Reading</h4>", "Thu, 4 Apr 2024 : Editorial Team",
        "Read the questions first.", "Practice notes"})
      assertTrue(page, page.contains(part));

    // Zoom starts at 120 and moves by 6 per click: 120→126→120→114. The saved preference is zoom /
    // 6, so 114 is stored as 19.
    assertEquals(120, read.webView.getSettings().getTextZoom());
    click(read, R.id.increase_font);
    assertEquals(126, read.webView.getSettings().getTextZoom());
    click(read, R.id.reduce_font);
    click(read, R.id.reduce_font);
    assertEquals(114, read.webView.getSettings().getTextZoom());
    assertEquals(19, PreferenceManager.getDefaultSharedPreferences(app()).getInt("detail_CA_font_size", 0));

    click(read, R.id.share_app);
    Intent chooser = started();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Verbal Ability"));

    // A date not in the yyyy-mm-dd form is shown exactly as stored.
    article(8, "Odd", "April 2024");
    assertTrue(page(read(8)).contains("April 2024 : Me"));

    // A reader opened from a notification goes to MainActivity on back.
    open(ReadBankingAwareness.class, "source", "notification", "article", "<p>News</p>").onBackPressed();
    assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
  }

  @Test
  public void websitesUpdateReplacesTheListAndRowsOpenTheSite() throws Exception {
    // A failed update keeps the old list. A successful one replaces it entirely, so "Old Site" is
    // gone afterwards.
    exec("INSERT INTO imp_websites (name, url) VALUES ('Old Site', 'http://old.example')");
    ImportantWebsites screen = open(ImportantWebsites.class);
    assertEquals("Old Site http://old.example", rows(screen, R.id.tv_title, R.id.tv_url));
    StubServer.stop();
    click(screen, R.id.update_data);
    assertEquals("Update failed, please try again", toast());
    assertEquals("Old Site http://old.example", rows(screen, R.id.tv_title, R.id.tv_url));
    StubServer.start();
    click(screen, R.id.update_data);
    assertEquals("Careers Guide http://careers.example/guide|Interview Practice http://practice.example/interview"
        + "|Resume Tips http://resume.example/tips|Salary Survey http://salaries.example/survey",
        rows(screen, R.id.tv_title, R.id.tv_url));
    assertEquals("0", query(MAIN_DB, "SELECT count(*) FROM imp_websites WHERE name = 'Old Site'"));
    // Position 1 is the second site in the list, and its url and name become the live reader's
    // extras.
    ReadActivityLive live = tap(screen, 1, ReadActivityLive.class);
    assertEquals("http://practice.example/interview", live.getIntent().getStringExtra("url"));
    assertEquals("Interview Practice", live.getIntent().getStringExtra("name"));
  }

  static Dialog addDialog(ImportantWebsites screen, String url) {
    click(screen, R.id.add_website);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.dialod_input_error_detail)).setText(url);
    return dialog;
  }

  @Test
  public void addedWebsiteIsPostedAndCancelPostsNothing() {
    ImportantWebsites screen = open(ImportantWebsites.class);
    // Cancel posts nothing. Go posts the url, and the next update lists the site last, named by
    // its host "jobs.example".
    Dialog dialog = addDialog(screen, "http://skipped.example/x");
    dialog.findViewById(R.id.b_cancel_button).performClick();
    idle();
    assertFalse(dialog.isShowing());
    dialog = addDialog(screen, "http://jobs.example/board");
    dialog.findViewById(R.id.b_go_to_button).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertEquals("Thanks for adding a website...", toast());
    click(screen, R.id.update_data);
    String sites = rows(screen, R.id.tv_title, R.id.tv_url);
    assertTrue(sites, sites.endsWith("|Salary Survey http://salaries.example/survey|jobs.example http://jobs.example/board"));
    assertFalse(sites.contains("skipped"));
  }

  @Test
  public void websitesOfflineOnlyToast() {
    exec("INSERT INTO imp_websites (name, url) VALUES ('Old Site', 'http://old.example')");
    ImportantWebsites screen = open(ImportantWebsites.class);
    online(false);
    // Offline, both items only toast: no dialog opens and the stored list is left unchanged.
    for (int item : new int[] {R.id.update_data, R.id.add_website}) {
      click(screen, item);
      assertEquals(NO_NET, toast());
    }
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals("Old Site", rows(screen, R.id.tv_title));
  }

  @Test
  public void liveReaderLoadsTheUrlAndShowsLoadingAndErrors() {
    // The client callbacks are called directly to check that loading shows on start and hides on
    // finish, and that the error image appears only after onReceivedError.
    ReadActivityLive live = open(ReadActivityLive.class, "url", "http://careers.example/guide", "name", "Careers Guide");
    assertEquals("Careers Guide", live.getSupportActionBar().getTitle());
    WebView web = live.webView;
    assertEquals("http://careers.example/guide", shadowOf(web).getLastLoadedUrl());
    WebViewClient client = shadowOf(web).getWebViewClient();
    View loading = live.findViewById(R.id.loadingPanel), error = live.findViewById(R.id.iv_error_image);
    client.onPageFinished(web, "http://careers.example/guide");
    assertEquals(View.GONE, loading.getVisibility());
    client.onPageStarted(web, "http://careers.example/guide", null);
    assertEquals(View.VISIBLE, loading.getVisibility());
    assertEquals(View.GONE, error.getVisibility());
    client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", "http://careers.example/guide");
    assertEquals(View.VISIBLE, error.getVisibility());
    client.onPageFinished(web, "http://careers.example/guide");
    assertEquals(View.GONE, loading.getVisibility());
  }
}
