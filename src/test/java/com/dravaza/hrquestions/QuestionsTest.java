/*
 * Robolectric tests that drive the question-and-answer screens and check their views, toasts,
 * started intents, rows in MAIN_DB and what the stub server serves afterwards. The static helpers
 * turn views, adapter rows and server JSON into short strings, so each assertion compares one
 * string. Most tests begin with sync() or syncShifted(), and several stop StubServer partway
 * through to reach the failure paths. Screens that do network work are followed by idle() before
 * their results are read.
 */
package com.dravaza.hrquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dravaza.hrquestions.helper.JSONParser;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** Questions and answers: update, topics, answers, likes, posting, my posts and the daily check. */
public class QuestionsTest extends Harness {
  /**
   * Question text whose server id is 3: the answer with server_id 4 carries que_id 3, and the
   * answer screens pass 3 as server_cat_id.
   */
  static final String Q3 = "Tell me about yourself.";

  /**
   * Holds last_update_time, written by the update screen, and last_check_date, written by the
   * daily check.
   */
  static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app());
  }

  /** Syncs after a local question and answer of server id 0, so local ids differ from server ids. */
  static void syncShifted() {
    // These rows take the first local ids, so every row synced afterwards gets a local id that
    // differs from its server id. The Salary list expected later shows neither of these rows.
    exec("INSERT INTO questions (server_id, type, topic, question, user_name) VALUES (0, 'GD', 'Salary', 'Other mode', 'X')");
    exec("INSERT INTO answers (server_id, que_id, answer, user_name) VALUES (0, 0, 'Stray', 'X')");
    sync();
  }

  static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  static String text(Activity screen, int id) {
    return text(screen.findViewById(id));
  }

  static void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
  }

  /**
   * A null convertView asks the adapter for a new row instead of a recycled one, so each call
   * reads the row for position i alone.
   */
  static View row(ListView list, int i) {
    return list.getAdapter().getView(i, null, list);
  }

  /** Each row's texts, "/" between views; texts over 30 characters cut to 20 and "…". */
  static String rows(ListView list, int... ids) {
    // Example: "What salary do you expect for this role?" has 40 characters, so it shows as "What
    // salary do you e…".
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++)
      for (int k = 0; k < ids.length; k++) {
        String t = text(row(list, i).findViewById(ids[k]));
        // Each row ends with "\n", so an empty list gives "" and a list of n rows gives n lines.
        out.append(t.length() > 30 ? t.substring(0, 20) + "…" : t).append(k < ids.length - 1 ? "/" : "\n");
      }
    return out.toString();
  }

  static int star(ListView list, int i) {
    // Compares by the drawable's source resource id, so callers can check it against
    // R.drawable.list_star_normal or list_star_active.
    return shadowOf(((ImageView) row(list, i).findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId();
  }

  static Intent opened(Class<?> screen) {
    Intent intent = started();
    // Fails when started() gives an intent for any other activity, then returns that intent so its
    // extras can be checked.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  static <T extends Activity> T launch(Class<T> screen, Intent intent) {
    // setup() takes the activity through create, start and resume and makes it visible before it
    // is returned.
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** The given fields of what the server now serves after that id, through the app's parser. */
  static String served(String what, int after, String... keys) throws Exception {
    // The "answers" reply keeps its list under "answer_details" and every other reply under
    // "details". The after argument goes in as current_question, so served("answers", 30, "id")
    // lists only answers added after the 30 seeded ones.
    JSONArray list = new JSONParser().readJsonFromUrl("http://hrapp.example/apps/android_apps/hr_interview/get_inteview_"
        + what + ".php?current_question=" + after).getJSONArray(what.equals("answers") ? "answer_details" : "details");
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.length(); i++)
      for (String key : keys) out.append(out.length() > 0 ? " " : "").append(list.getJSONObject(i).getString(key));
    return out.toString();
  }

  static void post(Activity screen, String text) {
    ((EditText) screen.findViewById(R.id.et_add_question_text)).setText(text);
    click(screen, R.id.ib_add_question);
    // Lets the upload that the tap started run to its end before the caller checks the toast or
    // the server.
    idle();
  }

  static String today() {
    // Same yyyy-MM-dd form in which the daily check stores last_check_date, so the two strings can
    // be compared directly.
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
  }

  @Test
  public void refreshDownloadsAnswersQuestionsAndLikesThenIsUpToDate() {
    FetchOnlineData screen = open(FetchOnlineData.class);
    assertEquals("Clck here to update", text(screen, R.id.tv_update_current_status));
    assertEquals("Questions last updated \nNever", text(screen, R.id.tv_last_update_data_time));
    click(screen, R.id.ib_refresh_button);
    idle();
    // 49 is the 19 questions plus the 30 answers counted below.
    assertEquals("Added 49 new Answers ", text(screen, R.id.tv_update_downloaded_questions));
    String time = prefs().getString("last_update_time", "");
    // The stored time has the form yyyy/MM/dd HH:mm:ss and is shown again under the new "Answers"
    // label.
    assertTrue(time.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertEquals("Answers last updated \n" + time, text(screen, R.id.tv_last_update_data_time));
    assertEquals("19", query(MAIN_DB, "SELECT count(*) FROM questions"));
    assertEquals("GD Technology Beth Should children have smartphones before the age of twelve?",
        query(MAIN_DB, "SELECT type||' '||topic||' '||user_name||' '||question FROM questions WHERE server_id = 13"));
    assertEquals("30", query(MAIN_DB, "SELECT count(*) FROM answers"));
    assertEquals("3 Beth 12 1", query(MAIN_DB, "SELECT que_id||' '||user_name||' '||likes||' '||dislikes FROM answers WHERE server_id = 4"));

    // Changes local counts so the next refresh can be seen to put the server's likes back, even
    // though it reports nothing new.
    exec("UPDATE answers SET likes = 0, dislikes = 9 WHERE server_id = 4");
    click(screen, R.id.ib_refresh_button);
    idle();
    assertEquals("All answers are up to date", text(screen, R.id.tv_update_downloaded_questions));
    assertEquals("19 30", query(MAIN_DB, "SELECT (SELECT count(*) FROM questions)||' '||count(*) FROM answers"));
    assertEquals("12 1", query(MAIN_DB, "SELECT likes||' '||dislikes FROM answers WHERE server_id = 4"));
  }

  @Test
  public void offlineUpdateScreenSaysSoAndRefreshOnlyWarns() {
    online(false);
    FetchOnlineData screen = open(FetchOnlineData.class);
    assertEquals("No Intenet Connection !!", text(screen, R.id.tv_update_current_status));
    click(screen, R.id.ib_refresh_button);
    idle();
    assertEquals("You need to have a working internet !!", toast());

    online(true);
    // Online but with no server, the refresh fails: no answers are stored and last_update_time is
    // never written.
    StubServer.stop();
    click(screen, R.id.ib_refresh_button);
    idle();
    assertEquals("Update failed, please try again", text(screen, R.id.tv_update_downloaded_questions));
    assertEquals("0", query(MAIN_DB, "SELECT count(*) FROM answers"));
    assertFalse(prefs().contains("last_update_time"));
  }

  @Test
  public void topicModesListTopicsByQuestionCountAndOpenTheirQuestions() {
    sync();
    String[] modes = {"interviw", "GD", "Forum"};
    // Topics come sorted by their question count, largest first, one string per mode.
    String[] topics = {"Introduction/4 Questions\nStrengths and Weaknesses/3 Questions\nSalary/2 Questions\n",
        "Technology/3 Questions\nEducation/2 Questions\n", "Career Advice/3 Questions\nWorkplace/2 Questions\n"};
    for (int i = 0; i < 3; i++) {
      ListView list = (ListView) open(DisplayTopicMode.class, "mode_type", modes[i]).findViewById(R.id.list);
      assertEquals(topics[i], rows(list, R.id.tv_topic, R.id.tv_total_questions));
      shadowOf(list).performItemClick(1);
      Intent intent = opened(DisplayTopicList.class);
      // Splitting on "/" and "\n" gives topic, count, topic, and so on, so index 2 is the topic of
      // row 1, the row that was clicked. For the first mode that is "Strengths and Weaknesses".
      assertEquals(topics[i].split("[/\n]")[2], intent.getStringExtra("category_name"));
      assertEquals(modes[i], intent.getStringExtra("mode_type"));
    }
  }

  @Test
  public void topicListShowsQuestionsWithAnswersOpensThemAndRereadsOnResume() {
    syncShifted();
    // The controller is kept so that pause and resume can later make the list read the database
    // again.
    ActivityController<DisplayTopicList> controller = Robolectric.buildActivity(DisplayTopicList.class,
        new Intent(app(), DisplayTopicList.class).putExtra("category_name", "Salary").putExtra("mode_type", "interviw")).setup();
    ListView list = (ListView) controller.get().findViewById(R.id.list);
    // Question rows are followed by their answers: the row for Anil's question, then the answers
    // by Chen and Elif, then Beth's question and Anil's answer to it.
    String salary = "What salary do you e…/Anil\nGive a range based o…/Chen\nAsk what range the c…/Elif\n"
        + "How do you answer wh…/Beth\nKeep it short and ho…/Anil\n";
    assertEquals(salary, rows(list, R.id.tv_quote, R.id.tv_writer));
    assertEquals(View.GONE, row(list, 0).findViewById(R.id.favourite).getVisibility());
    assertEquals(R.drawable.list_star_normal, star(list, 2));
    assertEquals(View.GONE, row(list, 1).findViewById(R.id.top_answer).getVisibility());

    shadowOf(list).performItemClick(2);
    Intent answer = opened(DisplayAnswer.class);
    assertEquals("What salary do you expect for this role?", answer.getStringExtra("question"));
    // The question_id extra carries the answer's local id, which differs from its server id 2
    // because of syncShifted.
    assertEquals(query(MAIN_DB, "SELECT id FROM answers WHERE server_id = 2"), "" + answer.getIntExtra("question_id", 0));
    shadowOf(list).performItemClick(3);
    Intent add = opened(AddaAnswer.class);
    assertEquals("How do you answer when asked about your current salary?", add.getStringExtra("category_name"));
    // An add click on a question row passes that question's server id, 2 here, as server_cat_id.
    assertEquals(2, add.getIntExtra("server_cat_id", 0));
    shadowOf(controller.get()).clickMenuItem(R.id.action_add_question);
    Intent ask = opened(AddAQuestion.class);
    assertEquals("interviw Salary", ask.getStringExtra("mode_type") + " " + ask.getStringExtra("topic"));

    // The favourite and the new answer below are made on other screens; the resumed list must show
    // both.
    shadowOf(launch(DisplayAnswer.class, answer)).clickMenuItem(R.id.action_favourite);
    post(launch(AddaAnswer.class, add), "Name the range you researched.");
    sync();
    // After the sync, answer 1 is given status 1, and the resumed list then shows the top_answer
    // mark on its row.
    exec("UPDATE answers SET status = 1 WHERE server_id = 1");
    controller.pause().resume();
    assertEquals(salary + "Name the range you researched./AppUser\n", rows(list, R.id.tv_quote, R.id.tv_writer));
    assertEquals(R.drawable.list_star_active, star(list, 2));
    assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.top_answer).getVisibility());
  }

  static DisplayAnswer answerToQ3() {
    return open(DisplayAnswer.class, "question", Q3,
        "question_id", Integer.parseInt(query(MAIN_DB, "SELECT id FROM answers WHERE server_id = 4")));
  }

  static String counts(Activity screen) {
    return text(screen, R.id.tv_total_likes) + "/" + text(screen, R.id.tv_total_dislike);
  }

  static String likeState() {
    // Gives "is_like likes is_dislike dislikes" for the answer of server id 4.
    return query(MAIN_DB, "SELECT is_like||' '||likes||' '||is_dislike||' '||dislikes FROM answers WHERE server_id = 4");
  }

  @Test
  public void answerShowsItselfAndLikesToggleAtOnceThenTakeServerTotals() {
    syncShifted();
    // Local totals of 100/50 show that the screen first reads the database and only later takes
    // the server's totals.
    exec("UPDATE answers SET likes = 100, dislikes = 50 WHERE server_id = 4");
    DisplayAnswer screen = answerToQ3();
    assertEquals(Q3, text(screen, R.id.tv_question));
    assertTrue(text(screen, R.id.tv_answer).startsWith("Start with your present role"));
    assertEquals(" ~ Beth", text(screen, R.id.tv_user_info));
    assertEquals("100/50", counts(screen));
    // Trace: like gives 101/50 at once, and idle gives 13/1, the server's 12 likes plus this one.
    // Dislike gives 13/2, and a second like undoes the first, giving 12/2 and stored flags 0 and
    // 1. A second dislike then gives 12/1.
    click(screen, R.id.ib_like_button);
    assertEquals("101/50", counts(screen));
    idle();
    assertEquals("13/1", counts(screen));
    click(screen, R.id.ib_dislike_button);
    assertEquals("13/2", counts(screen));
    click(screen, R.id.ib_like_button);
    assertEquals("12/2", counts(screen));
    idle();
    assertEquals("0 12 1 2", likeState());
    click(screen, R.id.ib_dislike_button);
    idle();
    assertEquals("12/1", counts(screen));
    assertEquals("0 12 0 1", likeState());
  }

  @Test
  public void likesOfflineOnlyWarnAndWithoutServerStayLocal() {
    sync();
    online(false);
    DisplayAnswer screen = answerToQ3();
    // Offline, neither click changes a count or a stored flag; each only shows a warning.
    click(screen, R.id.ib_like_button);
    click(screen, R.id.ib_dislike_button);
    idle();
    assertEquals("You need to have a working internet !!", toast());
    assertEquals("12/1", counts(screen));
    assertEquals("0 12 0 1", likeState());

    online(true);
    StubServer.stop();
    // With a network but no server, the dislike is still kept locally as 12/2 with is_dislike set.
    click(screen, R.id.ib_dislike_button);
    idle();
    assertEquals("12/2", counts(screen));
    assertEquals("0 12 1 2", likeState());
  }

  @Test
  public void answerMenuFavouritesAndSharesAndAddRowOpensAddaAnswer() {
    sync();
    DisplayAnswer screen = answerToQ3();
    // The favourite item toggles is_favourite between 1 and 0 and shows a different toast each
    // way.
    shadowOf(screen).clickMenuItem(R.id.action_favourite);
    assertEquals("This quesanswertion is marked as favourite", toast());
    assertEquals("1", query(MAIN_DB, "SELECT is_favourite FROM answers WHERE server_id = 4"));
    shadowOf(screen).clickMenuItem(R.id.action_favourite);
    assertEquals("This answer is removed from favourite", toast());
    assertEquals("0", query(MAIN_DB, "SELECT is_favourite FROM answers WHERE server_id = 4"));

    shadowOf(screen).clickMenuItem(R.id.action_share);
    Intent chooser = started();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The shared text is the question, a blank line, the stored answer, a blank line, and a "via"
    // line.
    assertEquals(Q3 + "\n\n" + query(MAIN_DB, "SELECT answer FROM answers WHERE server_id = 4") + "\n\nvia http://hrapp.example/share",
        send.getStringExtra(Intent.EXTRA_TEXT));

    click(screen, R.id.rl_add_new_answer);
    Intent add = opened(AddaAnswer.class);
    assertEquals(Q3, add.getStringExtra("category_name"));
    // 3 is Q3's question server id, taken from the shown answer.
    assertEquals(3, add.getIntExtra("server_cat_id", 0));
  }

  static String mine() {
    // One line per my_questions row, as type, topic, text and server id.
    return query(MAIN_DB, "SELECT type||' '||topic||' '||my_question||' '||server_id FROM my_questions");
  }

  @Test
  public void postedQuestionIsServedKeptAndThenEdited() throws Exception {
    AddAQuestion screen = open(AddAQuestion.class, "mode_type", "GD", "topic", "Education");
    assertEquals("Topic : Education", text(screen, R.id.tv_add_question_topic));
    // The "\r\n\n" comes back as a single "\n" in both the served and the stored text.
    post(screen, "Should homework be\r\n\nreplaced by projects?");
    assertEquals("Edit This", text(screen, R.id.ib_add_question));
    // The server is seeded with 19 questions, so the new one gets id 20. served(..., 19) returns
    // only that row, which shows the second post edits it and adds nothing.
    assertEquals("20 GD Education AppUser Should homework be\nreplaced by projects?",
        served("questions", 19, "id", "type", "topic", "user_name", "question"));
    assertEquals("question Education Should homework be\nreplaced by projects? 20", mine());
    post(screen, "Should homework be dropped?");
    assertEquals("20 Should homework be dropped?", served("questions", 19, "id", "question"));
    assertEquals("question Education Should homework be dropped? 20", mine());

    StubServer.stop();
    // When the edit fails to upload, my_questions keeps the last text that was uploaded.
    post(screen, "Should homework be graded?");
    assertEquals("Your changes could not be uploaded, please try again", toast());
    assertEquals("question Education Should homework be dropped? 20", mine());
  }

  @Test
  public void postedAnswerIsServedKeptAndThenEdited() throws Exception {
    AddaAnswer screen = open(AddaAnswer.class, "category_name", Q3, "server_cat_id", 3);
    assertEquals("Q: " + Q3, text(screen, R.id.tv_add_question_topic));
    post(screen, "Practice daily!");
    assertEquals("Edit This", text(screen, R.id.ib_add_question));
    // Answer ids follow the 30 seeded answers, so the new one is 31, stored against question 3.
    assertEquals("31 3 AppUser Practice daily!", served("answers", 30, "id", "que_id", "user_name", "answer"));
    assertEquals("answer " + Q3 + " Practice daily! 31", mine());
    post(screen, "Practice it aloud every day.");
    assertEquals("31 Practice it aloud every day.", served("answers", 30, "id", "answer"));
    assertEquals("answer " + Q3 + " Practice it aloud every day. 31", mine());

    StubServer.stop();
    post(screen, "Practice it with a friend.");
    assertEquals("Your changes could not be uploaded, please try again", toast());
    assertEquals("answer " + Q3 + " Practice it aloud every day. 31", mine());
  }

  @Test
  public void emptyShortOrOfflinePostsOnlyWarn() throws Exception {
    Activity[] screens = {open(AddAQuestion.class, "mode_type", "GD", "topic", "Education"),
        open(AddaAnswer.class, "category_name", Q3, "server_cat_id", 3)};
    String[] empty = {"You have not entered any question", "You have not entered any answer"};
    String[] what = {"question", "answer"};
    for (int i = 0; i < 2; i++) {
      post(screens[i], "");
      assertEquals(empty[i], toast());
      // "Fourteen chars" has 14 characters and is rejected as too short, while the longer text
      // gets past the length check to the network checks.
      post(screens[i], "Fourteen chars");
      assertEquals("You answer is too short !!", toast());
      online(false);
      post(screens[i], "A text that is long enough");
      assertEquals("You need to have a working internet connection", toast());
      online(true);
      StubServer.stop();
      post(screens[i], "A text that is long enough");
      assertEquals("Your " + what[i] + " could not be uploaded, please try again", toast());
      // The server is started again so the second screen's pass runs against a live server.
      StubServer.start();
    }
    assertEquals("", mine());
    // None of the rejected or failed posts leaves a local row or a server row.
    assertEquals("", served("questions", 19, "id") + served("answers", 30, "id"));
  }

  @Test
  public void myPostsListQuestionsOrAnswersNewestFirst() {
    // Status -1, 0, 1 and 2 show as Waiting, Approved, Best and Discarded. Rows of type 'question'
    // or 'answer' go to different lists.
    exec("INSERT INTO my_questions (type, topic, my_question, date, status, likes, dislikes) VALUES "
        + "('question', 'Salary', 'First question', '2024/06/01', -1, 1, 0), ('answer', 'Q', 'My answer', '2024/06/02', 0, 2, 1), "
        + "('question', 'Education', 'Second question', '2024/06/03', 1, 3, 2), ('question', 'GD', 'Third', '2024/06/04', 2, 0, 4)");
    int[] ids = {R.id.tv_question, R.id.tv_answer, R.id.tv_Add_on, R.id.tv_total_likes, R.id.tv_total_dislike, R.id.tv_status};
    // The my-posts row on the question screen opens the questions list, with the newest date
    // first.
    open(AddAQuestion.class, "mode_type", "GD", "topic", "Education").findViewById(R.id.rl_my_answers).performClick();
    MyAnswersDetails mine = launch(MyAnswersDetails.class, opened(MyAnswersDetails.class));
    assertEquals("My Questions", mine.getSupportActionBar().getTitle());
    assertEquals("GD/Third/Added on: 2024/06/04/0/4/Discarded\nEducation/Second question/Added on: 2024/06/03/3/2/Best\n"
        + "Salary/First question/Added on: 2024/06/01/1/0/Waiting\n", rows((ListView) mine.findViewById(R.id.list), ids));

    open(AddaAnswer.class, "category_name", Q3, "server_cat_id", 3).findViewById(R.id.rl_my_answers).performClick();
    mine = launch(MyAnswersDetails.class, opened(MyAnswersDetails.class));
    assertEquals("My Answers", mine.getSupportActionBar().getTitle());
    assertEquals("Q/My answer/Added on: 2024/06/02/2/1/Approved\n", rows((ListView) mine.findViewById(R.id.list), ids));
  }

  /** The open connections to that database file. */
  static long connections(String db) {
    // getActiveDatabases is a hidden static method reached by reflection. Only open handles whose
    // path ends with the given name are counted.
    List<SQLiteDatabase> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
    return open.stream().filter(d -> d.isOpen() && d.getPath().endsWith(db)).count();
  }

  @Test
  public void dailyCheckShowsAQuoteDownloadsAndOpensTheQuizList() {
    // An old date makes the check run instead of going straight to the quiz list.
    prefs().edit().putString("last_check_date", "2000-01-01").commit();
    CheckNewQuestions screen = open(CheckNewQuestions.class);
    // The quote on screen must match exactly one body in quotes.db.
    assertEquals("1", query("quotes.db", "SELECT count(*) FROM quotes WHERE body = ?", text(screen, R.id.tv_random_quote)));
    long quotes = connections("quotes.db");
    // Picking a new quote must leave the number of open quotes.db connections unchanged.
    screen.random_quote();
    assertEquals(quotes, connections("quotes.db"));
    idle();
    opened(OnlineQuizPushTypeSelect.class);
    assertEquals("19 30", query(MAIN_DB, "SELECT (SELECT count(*) FROM questions)||' '||count(*) FROM answers"));
    assertEquals(today(), prefs().getString("last_check_date", null));
  }

  @Test
  public void skipDuringTheDownloadOpensTheQuizListOnceAndLeavingStopsTheQuotes() throws Exception {
    List<Runnable> download = new ArrayList<>();
    // AsyncTask work is collected in the list instead of run, so the download waits until the test
    // runs it.
    ShadowPausedAsyncTask.overrideExecutor(download::add);
    ActivityController<CheckNewQuestions> check = Robolectric.buildActivity(CheckNewQuestions.class).setup();
    // Skip opens the quiz list before the download has finished.
    click(check.get(), R.id.b_skip_this);
    opened(OnlineQuizPushTypeSelect.class);
    check.pause();
    // When the held download ends after the skip, no second quiz list is started, but the check
    // date is still saved.
    download.get(0).run();
    idle();
    assertNull(started());
    assertEquals(today(), prefs().getString("last_check_date", null));
    check.stop().destroy();
    // After destroy, the quotesChanger thread has to end; join waits up to 2000 ms.
    check.get().quotesChanger.join(2000);
    assertFalse(check.get().quotesChanger.isAlive());
  }

  @Test
  public void checkedTodayOrOfflineOpensTheQuizListAtOnceAndSkipDoesToo() {
    // Pass 0 has today's date already stored, and pass 1 has no date but is offline. Both open the
    // quiz list at once, and skip opens it again.
    prefs().edit().putString("last_check_date", today()).commit();
    for (int pass = 0; pass < 2; pass++) {
      if (pass == 1) {
        prefs().edit().clear().commit();
        online(false);
      }
      CheckNewQuestions screen = open(CheckNewQuestions.class);
      opened(OnlineQuizPushTypeSelect.class);
      click(screen, R.id.b_skip_this);
      opened(OnlineQuizPushTypeSelect.class);
    }
    idle();
    // Neither pass downloads anything.
    assertEquals("0", query(MAIN_DB, "SELECT count(*) FROM questions"));
  }
}
