/*
 * Tests that observations saved while offline are uploaded later. With the server stopped, each of
 * two recorded observations is archived in the DatabaseHelper pending list and the app returns to
 * the dashboard. The activity is then destroyed and the server restarted, and a new launch skips
 * the login screen. That launch must empty the pending list and leave both observations on the
 * server.
 */
package com.torvirel.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvirel.bbs.jobs.database.DatabaseHelper;
import com.torvirel.bbs.views.activities.AuthenticationActivity;
import com.torvirel.bbs.views.activities.MainActivity;
import com.torvirel.bbs.views.fragments.DashboardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OfflineTest extends BBSTestCase {

  @Test public void observationsKeptOfflineAreUploadedWhenTheAppStartsAgain() throws Exception {
    ActivityController<MainActivity> first = login(ASHA, ASHA_PASSWORD);
    MainActivity main = first.get();
    server.stop();

    for (int kept = 1; kept <= 2; kept++) {
      recordObservation(main, false);
      waitFor(() -> snackbars(main).contains("Network not available! Data archived in offline mode."));
      // Lambdas may only capture effectively final locals, so the loop counter is copied here.
      // Pass 1 waits for 1 pending observation, pass 2 for 2.
      int expected = kept;
      waitFor(() -> shown(main) instanceof DashboardFragment
          && new DatabaseHelper().getPendingBbsObservations().size() == expected);
    }
    first.pause().stop().destroy();

    server.start();
    ActivityController<AuthenticationActivity> launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup();
    assertTrue(launcher.get().isFinishing());
    // The activity the finished launcher forwarded to is started, and that start is what triggers
    // the upload awaited below.
    startedFrom(launcher);

    waitFor(() -> new DatabaseHelper().getPendingBbsObservations().isEmpty());
    // observations() keeps entries changed on or after the given date, so a date this early
    // returns every observation of observer 1. A count of 2 matches the two that were kept
    // offline.
    assertEquals(2, server.observations(1, "1990-01-01").size());
  }
}
