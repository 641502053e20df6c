/*
 * Tests the app's start path under Robolectric: the launch splash and its device registration
 * against the stub server, the home screen's entries, the splash a notification opens, push
 * messages turned into notifications, and the Settings screen's name, notification and font
 * controls. Each test opens activities through the inherited helpers and checks what they leave
 * behind: the intent started next, the default shared preferences, the splash's own preferences
 * file or the quiz database. Timed steps move the main looper's clock by exact amounts with wait,
 * so splash delays are checked without real sleeping.
 */
package com.dravaza.hrquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.StubServer;

/** Launch, home screen, push notifications, notification splash and settings. */
public class StartTest extends Harness {
  /**
   * The default preferences file, where the tests read user_id, username, is_notification_enable
   * and detail_CA_font_size.
   */
  static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app());
  }

  /**
   * idleFor advances the main looper's clock by millis and runs every task that falls due in that
   * span, so delayed posts fire at once.
   */
  static void wait(int millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Reads the preferences file named after the splash; an empty result means no registration id
   * was saved.
   */
  static String regId() {
    return app().getSharedPreferences("HRInterviewSplashActivity", 0).getString("regId", "");
  }

  @Test
  public void firstLaunchRegistersPostsTheDeviceAndOpensHome() throws Exception {
    // With the server down the splash still goes on to home but saves no id. The second launch,
    // with the server up, must save one.
    StubServer.stop();
    open(HRInterviewSplashActivity.class);
    idle();
    assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    assertEquals("", regId());

    // start reloads the seed and empties the stub's list of posted devices, so the first posted
    // device is answered with 1000 + 1 = 1001.
    StubServer.start();
    open(HRInterviewSplashActivity.class);
    idle();
    assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    assertFalse(regId().isEmpty());
    assertEquals(1001, prefs().getInt("user_id", 0));
    assertEquals("AppUser", prefs().getString("username", null));
  }

  @Test
  public void registeredOrOfflineLaunchWaitsThenOpensHome() {
    // An id and app version already stored make the first pass a launch that is already
    // registered. The second pass clears them and goes offline.
    app().getSharedPreferences("HRInterviewSplashActivity", 0).edit()
        .putString("regId", "earlier").putInt("appVersion", 1).commit();
    for (int pass = 0; pass < 2; pass++) {
      if (pass == 1) {
        app().getSharedPreferences("HRInterviewSplashActivity", 0).edit().clear().commit();
        online(false);
      }
      // Both passes must start nothing at 1400 ms and start home by 1500 ms, so the splash delay
      // falls between the two.
      open(HRInterviewSplashActivity.class);
      wait(1400);
      assertNull(started());
      wait(100);
      assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
    // Neither pass posts the device, so no user id is stored.
    assertFalse(prefs().contains("user_id"));
  }

  @Test
  public void homeEntriesOpenTheirScreens() {
    MainActivity home = open(MainActivity.class);
    assertEquals("HR Interview Questions", home.getSupportActionBar().getTitle());
    // entries, screens and modes are parallel by index. A null mode means the started intent
    // carries no mode_type extra. The odd spellings are the exact values compared.
    int[] entries = {R.id.b_interview_questions, R.id.b_group_discussion, R.id.b_discussion_forum,
        R.id.b_placement_papers, R.id.b_online_quiz, R.id.b_important_websites,
        R.id.b_update_questions, R.id.b_settings};
    Class<?>[] screens = {DisplayTopicMode.class, DisplayTopicMode.class, DisplayTopicMode.class,
        DisplayTopicMode.class, CheckNewQuestions.class, ImportantWebsites.class,
        FetchOnlineData.class, Settings.class};
    String[] modes = {"interviw", "GD", "Forum", "Placement Ppapers", null, null, null, null};
    for (int i = 0; i < entries.length; i++) {
      home.findViewById(entries[i]).performClick();
      Intent intent = started();
      assertEquals(screens[i].getName(), intent.getComponent().getClassName());
      assertEquals(modes[i], intent.getStringExtra("mode_type"));
    }
  }

  /**
   * Opens the notification splash with the extras a notification tap carries, advances 1500 ms and
   * returns the intent the splash started.
   */
  static Intent afterNotification(String type, String url) {
    open(ExamGkSplashOther.class, "type", type, "url", url, "title", "News", "language", "eng",
        "question_ids", "");
    wait(1500);
    return started();
  }

  @Test
  public void notificationSplashOpensTheScreenOfItsType() {
    Intent link = afterNotification("imp_link", "http://careers.example/guide");
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("http://careers.example/guide", link.getDataString());

    Intent update = afterNotification("new_questions", "");
    assertEquals(FetchOnlineData.class.getName(), update.getComponent().getClassName());

    // One quiz set with server id 7, two in total_questions and two in q_ids. The checks below
    // expect one list row and two question rows stored for id 7.
    String sets = "{\"details\":[{\"id\":\"7\",\"date\":\"2024-06-03\",\"language\":\"eng\","
        + "\"quiz_type\":\"Aptitude\",\"total_questions\":\"2\",\"q_ids\":\",101,102\"}]}";
    Intent quiz = afterNotification("online_quiz", sets);
    assertEquals(OnlineQuizPushTypeSelect.class.getName(), quiz.getComponent().getClassName());
    // The list screen gets the source extra the splash put on its intent, so it sees what the
    // splash passed on.
    OnlineQuizPushTypeSelect list = open(OnlineQuizPushTypeSelect.class,
        "url", sets, "language", "eng", "source", quiz.getStringExtra("source"));
    idle();
    assertEquals(View.GONE, list.findViewById(R.id.ib_update_affairs_list).getVisibility());
    assertEquals("Aptitude", query(QUIZ_DB, "SELECT quiz_type FROM current_affairs_list WHERE server_id = 7"));
    assertEquals("2", query(QUIZ_DB, "SELECT count(*) FROM current_affairs_question WHERE list_server_id = 7"));

    // A type with no screen of its own falls back to home.
    Intent other = afterNotification("anything_else", "");
    assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
  }

  /** Sends a push message as push messaging hands it to the app; the notifications shown. */
  static List<Notification> push() {
    // com.google.android.c2dm.intent.RECEIVE is the action push messages arrive with. The extras
    // are the ones the tap intent is expected to carry on.
    app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "online_quiz")
        .putExtra("url", "{}").putExtra("title", "Quiz").putExtra("language", "eng")
        .putExtra("question_ids", ",101").putExtra(GCMConfig.MESSAGE_KEY, "A new set is up"));
    idle();
    // Returns every notification posted so far, taken from the shadow of the notification service.
    return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
  }

  @Test
  public void pushMessageBecomesANotificationWhoseTapOpensTheSplashWithItsExtras() {
    Notification note = push().get(0);
    assertEquals("Quiz", shadowOf(note).getContentTitle());
    assertEquals("A new set is up", shadowOf(note).getContentText());
    // FLAG_AUTO_CANCEL removes the notification when it is tapped.
    assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    Intent tap = shadowOf(note.contentIntent).getSavedIntent();
    assertEquals(ExamGkSplashOther.class.getName(), tap.getComponent().getClassName());
    // The five extras are joined with spaces so that one assertion checks them all.
    assertEquals("online_quiz {} Quiz eng ,101", tap.getStringExtra("type") + " " + tap.getStringExtra("url")
        + " " + tap.getStringExtra("title") + " " + tap.getStringExtra("language") + " "
        + tap.getStringExtra("question_ids"));
  }

  @Test
  public void noNotificationWhenDisabledInSettings() {
    // Clicking the ticked box and confirming the dialog turns notifications off before the push
    // arrives.
    open(Settings.class).findViewById(R.id.notification_box).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(push().isEmpty());
  }

  @Test
  public void settingsSaveTheNameOnBack() {
    Settings settings = open(Settings.class);
    ((EditText) settings.findViewById(R.id.edittext_your_name)).setText("Asha");
    // The typed name is not stored until back is pressed.
    assertFalse(prefs().contains("username"));
    settings.onBackPressed();
    assertEquals("Asha", prefs().getString("username", null));
  }

  @Test
  public void untickingNotificationsAsksFirstAndTickingEnables() {
    CheckBox box = (CheckBox) open(Settings.class).findViewById(R.id.notification_box);
    assertTrue(box.isChecked());
    box.performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Cancelling leaves the box ticked and writes nothing. Confirming unticks it and stores 0.
    idle();
    assertTrue(box.isChecked());
    assertFalse(prefs().contains("is_notification_enable"));

    box.performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(box.isChecked());
    assertEquals(0, prefs().getInt("is_notification_enable", 1));

    // Ticking again stores 1 straight away, with no dialog to answer.
    box.performClick();
    assertEquals(1, prefs().getInt("is_notification_enable", 0));
  }

  @Test
  public void fontButtonsStepTheSizeThatArticlesUse() {
    Settings settings = open(Settings.class);
    settings.findViewById(R.id.increase_font).performClick();
    settings.findViewById(R.id.increase_font).performClick();
    settings.findViewById(R.id.reduce_font).performClick();
    // Two increases and one decrease leave the size one step up from where it started.
    assertEquals(21, prefs().getInt("detail_CA_font_size", 0));
    ReadBankingAwareness article = open(ReadBankingAwareness.class,
        "source", "General Awareness", "subject", "Any", "server_id", 1);
    // The expected zoom of 126 is six times the stored size of 21.
    assertEquals(126, article.webView.getSettings().getTextZoom());
  }
}
