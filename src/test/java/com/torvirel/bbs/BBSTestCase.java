package com.torvirel.bbs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bbsapi.BbsApiServer;

import com.android.volley.RequestQueue;
import com.torvirel.bbs.views.activities.AuthenticationActivity;
import com.torvirel.bbs.views.activities.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the BBS API replacement at SERVER_URL for each test and resets BBSApp's singletons, which
 * outlive the Application that Robolectric makes anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BBSTestCase {

  protected static final String ASHA = "9000000001", ASHA_PASSWORD = "asha123";
  protected static final String RAVI = "9000000002", RAVI_PASSWORD = "ravi123";

  protected BbsApiServer server;

  @Before public void startServer() throws Exception {
    for (String name : new String[] {"sQueue", "sEventBus", "sRealm", "sPreferenceHelper"}) {
      Field field = BBSApp.class.getDeclaredField(name);
      field.setAccessible(true);
      if (field.get(null) instanceof RequestQueue) {
        ((RequestQueue) field.get(null)).stop();
      }
      field.set(null, null);
    }
    server = new BbsApiServer(BuildConfig.SERVER_URL);
    server.start();
  }

  @After public void stopServer() {
    server.stop();
  }

  /** Idles the main looper, where Volley answers, until the condition holds (10 s at most). */
  protected static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Starts the launcher and logs in; the returned controller holds the MainActivity it opened. */
  protected static ActivityController<MainActivity> login(String mobileNo, String password) {
    AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    type(login, R.id.edt_username, mobileNo);
    type(login, R.id.edt_password, password);
    login.findViewById(R.id.btn_authenticate).performClick();
    waitFor(login::isFinishing);
    return startedFrom(login);
  }

  protected static ActivityController<MainActivity> startedFrom(Activity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    return Robolectric.buildActivity(MainActivity.class, next).setup();
  }

  protected static Fragment shown(MainActivity main) {
    shadowOf(Looper.getMainLooper()).idle();
    return main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  protected static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  protected static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  protected static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps item i of the list in the latest (support) AlertDialog. */
  protected static void pickDialogItem(int i) {
    ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the snackbars the activity shows. */
  protected static List<String> snackbars(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getId() == android.support.design.R.id.snackbar_text) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
