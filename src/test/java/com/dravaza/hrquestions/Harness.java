package com.dravaza.hrquestions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.dravaza.hrquestions.helper.ExternalDbOpenHelper;
import host.HostRunner;
import java.io.Serializable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** Runs each test against a fresh stub server, on a device that is online unless a test says not. */
@RunWith(HostRunner.class)
public abstract class Harness {
  static final String MAIN_DB = "hr_questions.db";
  static final String QUIZ_DB = "online_quiz_new_type.db";

  @Before
  public void startServer() throws Exception {
    StubServer.start();
    // The app's background work runs at once; its results still wait for the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    online(true);
  }

  @After
  public void stopServer() {
    StubServer.stop();
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Robolectric's Wi-Fi and mobile networks, named as a phone names them, all up or all down. */
  static void online(boolean connected) {
    for (NetworkInfo info : app().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
      ReflectionHelpers.setField(info, "mTypeName",
          info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
      shadowOf(info).setConnectionStatus(connected);
    }
  }

  /** Starts a screen with extras given as name, value pairs. */
  static <T extends Activity> T open(Class<T> screen, Object... extras) {
    Intent intent = new Intent(app(), screen);
    for (int i = 0; i < extras.length; i += 2)
      intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Intent started() {
    return shadowOf(app()).getNextStartedActivity();
  }

  static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** The first column of each row the query finds, joined with "|". */
  static String query(String db, String sql, Object... args) {
    SQLiteDatabase database = new ExternalDbOpenHelper(app(), db).openDataBase();
    String[] values = new String[args.length];
    for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
    StringBuilder rows = new StringBuilder();
    try (Cursor cursor = database.rawQuery(sql, values)) {
      while (cursor.moveToNext()) rows.append(rows.length() > 0 ? "|" : "").append(cursor.getString(0));
    }
    database.close();
    return rows.toString();
  }

  static void exec(String sql, Object... args) {
    SQLiteDatabase database = new ExternalDbOpenHelper(app(), MAIN_DB).openDataBase();
    database.execSQL(sql, args);
    database.close();
  }

  /** Downloads the server's questions and answers through the app's update screen. */
  static void sync() {
    open(FetchOnlineData.class).findViewById(R.id.ib_refresh_button).performClick();
    idle();
  }
}
