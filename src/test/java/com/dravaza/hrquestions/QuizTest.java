/*
 * Robolectric tests of the quiz flow: updating practice sets into QUIZ_DB, sets that arrive as
 * JSON through a notification, answering a set in OnlineQuizQuestions, and OnlineQuizResult
 * working out score and rank. Helpers render list rows as "type date status" joined by "|", build
 * notification JSON, and open result screens with given answer counts. Results are checked through
 * views, dialogs, started intents, and rows of current_affairs_list and current_affairs_question.
 */
package com.dravaza.hrquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.dravaza.hrquestions.helper.CustomAdapterGoTo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The online quiz: set list, update, notification sets, taking a set, result, score and rank. */
public class QuizTest extends Harness {
  static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /** Each list row as "type date status". */
  static String rows(OnlineQuizPushTypeSelect list) {
    ListView view = (ListView) list.findViewById(R.id.list);
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < view.getAdapter().getCount(); i++) {
      View row = view.getAdapter().getView(i, null, view);
      // A null convertView asks the adapter for a new view of each row.
      rows.append(i > 0 ? "|" : "").append(text(row, R.id.tv_topic)).append(' ')
          .append(text(row, R.id.tv_total_questions)).append(' ').append(text(row, R.id.tv_attampted_status));
    }
    return rows.toString();
  }

  static OnlineQuizPushTypeSelect update() {
    OnlineQuizPushTypeSelect list = open(OnlineQuizPushTypeSelect.class);
    // Taps the update button and lets the download finish before the list is returned.
    list.findViewById(R.id.ib_update_affairs_list).performClick();
    idle();
    return list;
  }

  static OnlineQuizResult result(int set, int right, int wrong, long millis) {
    // Opens a result for a set directly; right and wrong are answer counts, millis the time spent.
    OnlineQuizResult result = open(OnlineQuizResult.class, "list_server_id", set,
        "right_questions", right, "wrong_questions", wrong, "elepsed_time", millis);
    idle();
    return result;
  }

  static String rank(Activity result) {
    return text(result.getWindow().getDecorView(), R.id.user_score_rank);
  }

  static String sets(String set) {
    return "{\"details\":[" + set + "]}";
  }

  /**
   * ids is a list with a leading comma, such as ",101,102", naming question ids from the bank.
   */
  static String set(int id, String language, int total, String ids) {
    return "{\"id\":\"" + id + "\",\"date\":\"2024-06-09\",\"language\":\"" + language
        + "\",\"quiz_type\":\"Mixed\",\"total_questions\":\"" + total + "\",\"q_ids\":\"" + ids + "\"}";
  }

  static String opened(Intent intent) {
    // Returns null when no activity was started, so assertNull can check that case.
    return intent == null ? null : intent.getComponent().getClassName();
  }

  @Test
  public void updateCopiesEachSetFromTheBankOnceAndListsThemAsNew() {
    OnlineQuizPushTypeSelect list = open(OnlineQuizPushTypeSelect.class);
    // Before any update the list is empty and only shows this toast.
    assertEquals("No Practice Set Available", toast());
    list.findViewById(R.id.ib_update_affairs_list).performClick();
    idle();
    String count = "SELECT count(*) FROM current_affairs_question GROUP BY list_server_id ORDER BY list_server_id";
    // Set 1 gets 5 questions and set 2 gets 4, and each set's stored total matches its row count.
    assertEquals("5|4", query(QUIZ_DB, count));
    assertEquals("5|4", query(QUIZ_DB, "SELECT total_questions FROM current_affairs_list ORDER BY server_id"));
    assertEquals("What is 15% of 240?", query(QUIZ_DB,
        "SELECT question FROM current_affairs_question WHERE list_server_id = 1 AND ans = '(A)'"));
    // Sets are listed newest first and unattempted sets show "new".
    assertEquals("Reasoning Jun 02, 2024 new|Aptitude Jun 01, 2024 new", rows(list));

    // A second update adds no question twice.
    list = update();
    assertEquals("5|4", query(QUIZ_DB, count));
    assertEquals("Reasoning Jun 02, 2024 new|Aptitude Jun 01, 2024 new", rows(list));
  }

  @Test
  public void notificationStoresItsSetsWithoutUpdateAndBackOpensHome() {
    OnlineQuizPushTypeSelect list = open(OnlineQuizPushTypeSelect.class, "source", "notification",
        "url", sets(set(7, "eng", 2, ",101,102")), "language", "eng");
    idle();
    assertEquals(View.GONE, list.findViewById(R.id.ib_update_affairs_list).getVisibility());
    assertEquals("Mixed Jun 09, 2024 new", rows(list));
    assertEquals("2", query(QUIZ_DB, "SELECT count(*) FROM current_affairs_question WHERE list_server_id = 7"));
    // Back opens MainActivity when the list came from a notification, and starts nothing
    // otherwise.
    list.onBackPressed();
    assertEquals(MainActivity.class.getName(), opened(started()));

    open(OnlineQuizPushTypeSelect.class).onBackPressed();
    assertNull(started());

    List<Activity> destroyed = new ArrayList<>();
    // Records each destroyed activity, to show that the list built below is the only one
    // destroyed.
    app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      public void onActivityDestroyed(Activity activity) {
        destroyed.add(activity);
      }
      public void onActivityCreated(Activity activity, Bundle state) {}
      public void onActivityStarted(Activity activity) {}
      public void onActivityResumed(Activity activity) {}
      public void onActivityPaused(Activity activity) {}
      public void onActivityStopped(Activity activity) {}
      public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    });
    list = Robolectric.buildActivity(OnlineQuizPushTypeSelect.class).setup().pause().stop().destroy().get();
    assertEquals(Arrays.asList(list), destroyed);
  }

  @Test
  public void recycledGridCellOfAnUnansweredQuestionIsPlain() {
    CustomAdapterGoTo cells = new CustomAdapterGoTo(open(MainActivity.class),
        new ArrayList<>(Arrays.asList(1, 2)), new ArrayList<>(Arrays.asList("right", "no")));
    GridView grid = new GridView(app());
    TextView cell = (TextView) cells.getView(1, cells.getView(0, null, grid), grid);
    assertEquals("2", cell.getText().toString());
    // A recycled cell of an unanswered question must lose the answered cell's background and white
    // text.
    assertNull(cell.getBackground());
    assertEquals(Color.BLACK, cell.getCurrentTextColor());
  }

  @Test
  public void takingASetSavesAnswersScoresRanksAndListsItCompleted() {
    ListView rows = (ListView) update().findViewById(R.id.list);
    // Row 1 is Aptitude, set 1, because the list is newest first.
    shadowOf(rows).performItemClick(1);
    Intent quiz = started();
    assertEquals(1, quiz.getIntExtra("cat_id", 0));
    assertEquals("online_quiz", quiz.getStringExtra("type"));
    OnlineQuizQuestions questions = Robolectric.buildActivity(OnlineQuizQuestions.class, quiz).setup().get();
    String[] bank = {"If 12 pens cost Rs. 96, how much do 7 pens cost?", "What is 15% of 240?",
        "Rs. 720 is divided between A and B in the ratio 5 : 3. What is A's share?"};
    int[] choices = {R.id.ll_option_b, R.id.ll_option_a, R.id.ll_option_c, R.id.ll_option_a, R.id.ll_option_d};
    for (int i = 0; i < choices.length; i++) {
      if (i < bank.length) assertEquals(bank[i], text(questions.getWindow().getDecorView(), R.id.question));
      if (i == 1) assertEquals("36", text(questions.getWindow().getDecorView(), R.id.answer_a));
      questions.findViewById(choices[i]).performClick();
    }
    // The five answers are stored in _id order, and each of the set's questions is marked
    // attempted.
    assertEquals("(D)|(A)|(C)|(A)|(B)", query(QUIZ_DB,
        "SELECT user_ans FROM current_affairs_question WHERE list_server_id = 1 AND attampted = 1 ORDER BY _id"));
    Intent done = started();
    assertEquals(OnlineQuizResult.class.getName(), opened(done));
    assertEquals(3, done.getIntExtra("right_questions", 0));
    assertEquals(2, done.getIntExtra("wrong_questions", 0));
    assertEquals(1, done.getIntExtra("list_server_id", 0));
    assertTrue(done.getLongExtra("elepsed_time", -1) >= 0);

    OnlineQuizResult result = Robolectric.buildActivity(OnlineQuizResult.class, done).setup().get();
    idle();
    // 60% is 3 right of 5 answered.
    assertEquals("60%", text(result.getWindow().getDecorView(), R.id.tv_user_score));
    assertEquals("Rank 1 of 1", rank(result));
    assertEquals(View.GONE, result.findViewById(R.id.rl_recommonded_apps).getVisibility());
    // The expected scores fit four points per right answer, less one per wrong, out of four per
    // answered question: 3 right and 2 wrong give 12 - 2 = 10 of 20.
    assertEquals("10/20", query(QUIZ_DB, "SELECT score FROM current_affairs_list WHERE server_id = 1"));
    assertEquals("1 5", query(QUIZ_DB,
        "SELECT attampted || ' ' || completed_questions FROM current_affairs_list WHERE server_id = 1"));
    GridView grid = (GridView) result.findViewById(R.id.grid_view);
    // The grid shows the three right answers in green first, then the two wrong ones in red.
    int[] marks = {R.drawable.green_backg, R.drawable.green_backg, R.drawable.green_backg,
        R.drawable.red_backg, R.drawable.red_backg};
    assertEquals(5, grid.getAdapter().getCount());
    for (int i = 0; i < marks.length; i++) {
      TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
      assertEquals(String.valueOf(i + 1), cell.getText().toString());
      assertEquals(marks[i], shadowOf(cell.getBackground()).getCreatedFromResId());
      assertEquals(Color.WHITE, cell.getCurrentTextColor());
    }
    View popup = review(grid, 1);
    assertEquals("What is 15% of 240?", text(popup, R.id.question));
    assertEquals("You are right", text(popup, R.id.correct_ans_explain));
    // The chosen right option is shown in green; below, a chosen wrong option is red with white
    // text, and the hint names the right option.
    assertEquals(0xFF05700A, ((ColorDrawable) popup.findViewById(R.id.ll_option_a).getBackground()).getColor());
    popup = review(grid, 3);
    assertEquals("You are wrong, Correct ans is (B)", text(popup, R.id.correct_ans_explain));
    assertEquals(Color.RED, ((ColorDrawable) popup.findViewById(R.id.ll_option_a).getBackground()).getColor());
    assertEquals(Color.WHITE, ((TextView) popup.findViewById(R.id.answer_a)).getCurrentTextColor());

    OnlineQuizPushTypeSelect list = open(OnlineQuizPushTypeSelect.class);
    assertEquals("Reasoning Jun 02, 2024 new|Aptitude 10/20 completed", rows(list));
    // Opening a completed set again clears its stored answers and attempted flags.
    shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(1);
    assertEquals("0", query(QUIZ_DB,
        "SELECT count(*) FROM current_affairs_question WHERE attampted = 1 OR user_ans <> ''"));
  }

  @Test
  public void backLeavesASetUntouchedOrEndsItIncompleteAfterAnAnswer() {
    shadowOf((ListView) update().findViewById(R.id.list)).performItemClick(1);
    Intent quiz = started();
    OnlineQuizQuestions questions = Robolectric.buildActivity(OnlineQuizQuestions.class, quiz).setup().get();
    // Back with no answer closes the quiz without opening a result.
    questions.onBackPressed();
    assertTrue(questions.isFinishing());
    assertNull(started());

    questions = Robolectric.buildActivity(OnlineQuizQuestions.class, quiz).setup().get();
    // Back after one right answer opens the result: 4/4, and the set shows incomplete because 1 of
    // its 5 questions is done.
    questions.findViewById(R.id.ll_option_b).performClick();
    questions.onBackPressed();
    Robolectric.buildActivity(OnlineQuizResult.class, started()).setup();
    idle();
    assertEquals("4/4", query(QUIZ_DB, "SELECT score FROM current_affairs_list WHERE server_id = 1"));
    assertEquals("Reasoning Jun 02, 2024 new|Aptitude Jun 01, 2024 incomplete", rows(open(OnlineQuizPushTypeSelect.class)));
  }

  static View review(GridView grid, int position) {
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return dialog.getWindow().getDecorView();
  }

  @Test
  public void setsAreKeptPerLanguageAndCountOnlyTheQuestionsTheBankHas() {
    open(OnlineQuizPushTypeSelect.class, "source", "notification",
        "url", sets(set(9, "hin", 3, ",101,999,102")), "language", "hin");
    idle();
    assertEquals("2", query(QUIZ_DB, "SELECT total_questions FROM current_affairs_list WHERE server_id = 9"));
    assertEquals("2", query(QUIZ_DB, "SELECT count(*) FROM current_affairs_question WHERE list_server_id = 9"));
    open(OnlineQuizPushTypeSelect.class, "source", "notification",
        "url", sets(set(8, "eng", 2, ",101,x")), "language", "eng");
    idle();
    assertEquals("Update failed, please try again", toast());
    open(OnlineQuizPushTypeSelect.class);
    // The list opened without extras shows neither set 9, in "hin", nor set 8.
    assertEquals("No Practice Set Available", toast());
    assertEquals("Reasoning Jun 02, 2024 new|Aptitude Jun 01, 2024 new", rows(update()));
  }

  @Test
  public void resultsRankPerSetAndOfflineOrPartResultsStillCount() {
    update();
    // Ranks are per set: set 1's second result ranks first of two, and set 2's result ranks first
    // of one.
    assertEquals("Rank 1 of 1", rank(result(1, 3, 2, 9000)));
    OnlineQuizResult second = result(1, 5, 0, 42000);
    assertEquals("Rank 1 of 2", rank(second));
    assertEquals("Rank 1 of 1", rank(result(2, 1, 3, 0)));
    // The 42000 ms shows as "42 S", and the stored score comes from the latest result, 5 right for
    // 20/20.
    assertEquals("42 S", text(second.getWindow().getDecorView(), R.id.tv_user_time));
    assertEquals("20/20", query(QUIZ_DB, "SELECT score FROM current_affairs_list WHERE server_id = 1"));

    online(false);
    // Offline, the score of 1 right and 1 wrong is still shown and stored as 3/8, while the rank
    // row and the loading panel are hidden.
    OnlineQuizResult offline = result(2, 1, 1, 3000);
    assertEquals("50%", text(offline.getWindow().getDecorView(), R.id.tv_user_score));
    assertEquals(View.GONE, offline.findViewById(R.id.user_score_rank_layout).getVisibility());
    assertEquals(View.GONE, offline.findViewById(R.id.loadingPanel).getVisibility());
    assertEquals("3/8", query(QUIZ_DB, "SELECT score FROM current_affairs_list WHERE server_id = 2"));
    // Set 2 is incomplete at 2 of 4 questions, and set 1 is completed at 5 of 5.
    assertEquals("Reasoning Jun 02, 2024 incomplete|Aptitude 20/20 completed",
        rows(open(OnlineQuizPushTypeSelect.class)));

    // A result with no answers at all closes itself and opens MainActivity.
    Activity none = result(2, 0, 0, 0);
    assertTrue(none.isFinishing());
    assertEquals(MainActivity.class.getName(), opened(started()));
  }
}
