/*
 * Base class for Robolectric UI tests that run the real app against a local HTTP replacement of
 * its API. startServer runs before each test and stopServer after, and a test may swap in the
 * failing server in between. Tests act only through views, dialogs and activity results. Every
 * acting helper then idles the main looper, where Volley delivers answers and fragments commit, so
 * checks see each step's result. login is the entry point: it yields a MainActivity whose
 * dashboard has already loaded, which fillObservation and recordObservation build on.
 */
package com.torvirel.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bbsapi.BbsApiServer;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.torvirel.bbs.views.activities.AuthenticationActivity;
import com.torvirel.bbs.views.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the BBS API replacement at SERVER_URL for each test and resets BBSApp's singletons (and
 * FileProvider's roots), which outlive the Application that Robolectric makes anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BBSTestCase {

  /**
   * Login pairs that the replacement server accepts. In these tests Ravi has no stored
   * observations.
   */
  protected static final String ASHA = "9000000001", ASHA_PASSWORD = "asha123";
  /**
   * Positions of SAFE and AT RISK in the status dialog's list, which setStatus passes to
   * pickDialogItem.
   */
  protected static final int SAFE = 0, AT_RISK = 1;
  protected static final String RAVI = "9000000002", RAVI_PASSWORD = "ravi123";

  protected BbsApiServer server;
  private HttpServer failing;

  @Before public void startServer() throws Exception {
    for (String name : new String[] {"sQueue", "sEventBus", "sRealm", "sPreferenceHelper"}) {
      Field field = BBSApp.class.getDeclaredField(name);
      field.setAccessible(true);
      // The request queue runs its own threads, so it is stopped before being dropped. The other
      // fields are only cleared.
      if (field.get(null) instanceof RequestQueue) {
        ((RequestQueue) field.get(null)).stop();
      }
      // Once the field is null, BBSApp no longer holds the previous test's queue, bus, Realm or
      // preferences.
      field.set(null, null);
    }
    // FileProvider caches its roots, which lie in each test's own temporary folder
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((java.util.Map<?, ?>) roots.get(null)).clear();
    // A new server per test, so observations added in one test do not show up in another.
    server = new BbsApiServer(BuildConfig.SERVER_URL);
    server.start();
  }

  @After public void stopServer() {
    // Only one server listens on the port at a time, so stopping the one that runs is enough.
    if (failing != null) {
      failing.stop(0);
    } else {
      server.stop();
    }
  }

  /** Puts in the replacement's place a server that answers every request with Status 500 and no Data. */
  protected void serverAnswersWithErrors() throws IOException {
    // The replacement must release the port before the failing server can bind to it.
    server.stop();
    // Uses the same port as SERVER_URL, so the app's requests reach this server with no change to
    // the app.
    failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BuildConfig.SERVER_URL).getPort()), 0);
    failing.createContext("/", exchange -> {
      byte[] reply = "{\"Status\":500,\"Message\":\"Server error\",\"Data\":null}".getBytes(StandardCharsets.UTF_8);
      // HTTP 200 with an envelope Status of 500, so the request succeeds as transport and the app
      // must read the failure from the envelope.
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    failing.start();
  }

  /** Runs the steps, then idles until the app has handled the answer to each request they sent. */
  protected static void waitForAnswers(Runnable steps) {
    // A one-element array lets the lambda change the count. Queued adds one and finished takes one
    // away, so 0 means every request sent has been answered.
    int[] open = {0};
    // Added before the steps run, so no request they send goes uncounted.
    BBSApp.getRequestQueue().addRequestEventListener((request, event) -> {
      if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
        open[0]++;
      } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
        open[0]--;
      }
    });
    steps.run();
    // If the steps send nothing, the count is already 0 and this returns after one idle.
    waitFor(() -> open[0] == 0);
  }

  /** Idles the main looper, where Volley answers, until the condition holds (10 s at most). */
  protected static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      // Idling first runs callbacks already posted, such as Volley deliveries, before the
      // condition is read.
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

  /** Logs in from the launcher; returns the MainActivity it opened once the dashboard has fetched. */
  protected static ActivityController<MainActivity> login(String mobileNo, String password) {
    // setup takes the launcher through create, start and resume, as when a user opens the app.
    ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
    AuthenticationActivity login = controller.get();
    type(login, R.id.edt_username, mobileNo);
    type(login, R.id.edt_password, password);
    login.findViewById(R.id.btn_authenticate).performClick();
    // The launcher finishes after a successful login. A refused login ends here in a timeout.
    waitFor(login::isFinishing);
    ActivityController<MainActivity> main = startedFrom(controller);
    // DateModified reads as empty until the dashboard's fetch has been handled, which marks the
    // dashboard as loaded.
    waitFor(() -> !BBSApp.getPrefHelperInstance().getString("DateModified", "").isEmpty());
    return main;
  }

  /** Opens the MainActivity that a finishing launcher started, and ends the launcher as Android does. */
  protected static ActivityController<MainActivity> startedFrom(ActivityController<AuthenticationActivity> launcher) {
    Intent next = shadowOf(launcher.get()).getNextStartedActivity();
    // Pause, then the new activity resumes, then stop and destroy: the order Android uses when one
    // activity replaces another.
    launcher.pause();
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
    launcher.stop().destroy();
    return main;
  }

  protected static Fragment shown(MainActivity main) {
    shadowOf(Looper.getMainLooper()).idle();
    return main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /**
   * Sets the text directly, so no click handler or picker dialog runs. Fields that normally use a
   * picker can be filled this way.
   */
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
    // The cast fails if the latest dialog is not a support AlertDialog, as with a date or time
    // picker.
    ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // performItemClick needs a view for position i, so this takes the adapter's own view. i also
    // serves as the item id.
    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the snackbars the activity shows. */
  protected static List<String> snackbars(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    List<String> texts = new ArrayList<>();
    // Walks the whole window from the decor view, so every attached snackbar counts, not only the
    // latest.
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

  protected static void setTime(int hourOfDay, int minute) {
    TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
    dialog.updateTime(hourOfDay, minute);
    // Pressing the positive button fires the dialog's listener as a user's confirmation would, so
    // the app's handler runs.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static void setDate(LocalDate date) {
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // LocalDate months run from 1 to 12 and the picker's from 0 to 11, so March (3) is passed as
    // 2.
    dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** From the dashboard's + button: today 01:00 PM to 02:30 PM in Welding, up to the inspection. */
  protected static void fillObservation(MainActivity main) {
    click(main, R.id.fab);
    click(main, R.id.edt_start_time);
    // The app writes 13:00 and 14:30 as 01:00 PM and 02:30 PM, which the tests check on the
    // server.
    setTime(13, 0);
    click(main, R.id.edt_end_date);
    setDate(LocalDate.now());
    click(main, R.id.edt_end_time);
    setTime(14, 30);
    click(main, R.id.edt_cell);
    // The first cell is Welding, department 11, as the stored observation shows.
    pickDialogItem(0);
    type(main, R.id.edt_observee, "Line crew");
    type(main, R.id.edt_stage, "Stage 2");
    // The start date keeps its preset value of today. Next leads to the inspection screen.
    click(main, R.id.btn_bbs_next);
  }

  protected static void setStatus(MainActivity main, int row, int status) {
    ((ViewGroup) main.findViewById(R.id.ll_inspections)).getChildAt(row).findViewById(R.id.edt_status).performClick();
    pickDialogItem(status);
  }

  /**
   * Records an observation of Asha's BU through the app: PPE's second criterion AT RISK with an
   * open risk and its photo (withRisk) or SAFE, every other criterion SAFE; then Done.
   */
  protected static void recordObservation(MainActivity main, boolean withRisk) throws IOException {
    fillObservation(main);
    click(main, R.id.edt_category);
    // Category items 0 and 1 each have two criteria here, and every row needs a status before
    // Done.
    pickDialogItem(0);
    setStatus(main, 0, SAFE);
    setStatus(main, 1, withRisk ? AT_RISK : SAFE);
    if (withRisk) {
      type(main, R.id.edt_before, "No gloves at the press");
      takePhoto(main, R.id.iv_risk);
      // The expected date goes through its picker, while
      // observationIsKeptWhenTheScreensAreRecreated types it.
      click(main, R.id.edt_expected_completion);
      setDate(LocalDate.now().plusDays(3));
      // Is-open is left untouched, so the risk stays open and needs no correction.
      click(main, R.id.btn_risk_done);
    }
    click(main, R.id.edt_category);
    pickDialogItem(1);
    setStatus(main, 0, SAFE);
    setStatus(main, 1, SAFE);
    click(main, R.id.btn_bbs_done);
  }

  /** Taps the photo view and answers as the camera app does: a JPEG at EXTRA_OUTPUT, RESULT_OK. */
  protected static void takePhoto(MainActivity main, int imageViewId) throws IOException {
    // Granted up front, so tapping the view goes straight to the camera intent with no permission
    // dialog.
    shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    click(main, imageViewId);
    ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The app must hand the camera a URI under its own FileProvider authority.
    assertEquals("com.torvirel.bbs.provider", output.getAuthority());
    Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    // The JPEG is written to image.jpg at the external storage root, the file the app reads after
    // RESULT_OK.
    try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
      photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // Delivered through the activity's result path, as the camera app would deliver it. There is
    // no data Intent, since the output URI carries the photo.
    shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
