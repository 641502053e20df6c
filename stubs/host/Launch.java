import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import host.HostRunner;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/**
 * The start, not a test: Robolectric is the app's host here. It starts the stub server, opens the
 * manifest's launcher activity, lets the splash run into the next screen, prints that screen's
 * title and entries and writes target/home.png. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test
  public void run() throws Exception {
    StubServer.start();
    try {
      // The device the app runs on: Robolectric's default networks, mobile data connected,
      // named as a phone names them.
      ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
      for (NetworkInfo info : cm.getAllNetworkInfo())
        ReflectionHelpers.setField(info, "mTypeName",
            info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
      Activity app = start(RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
      Intent next = null;
      for (int i = 0; i < 200 && next == null; i++) {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      }
      AppCompatActivity home = (AppCompatActivity) start(next);
      System.out.println("Screen: " + home.getSupportActionBar().getTitle());
      printButtons(home.findViewById(android.R.id.content));
      View decor = home.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream("target/home.png")) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Picture: target/home.png");
    } finally {
      StubServer.stop();
    }
  }

  @SuppressWarnings("unchecked")
  private static Activity start(Intent intent) throws Exception {
    Class<? extends Activity> screen =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  private static void printButtons(View view) {
    if (view instanceof Button) System.out.println("  [" + ((Button) view).getText() + "]");
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        printButtons(((ViewGroup) view).getChildAt(i));
  }
}
