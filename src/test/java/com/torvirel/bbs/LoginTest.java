/*
 * Robolectric tests of the login screen. A first launch shows the username, password and
 * authenticate views and stays open. A good login lands on the DashboardFragment and saves
 * AuthData in preferences, so a later launch of AuthenticationActivity finishes at once and
 * forwards to MainActivity. A wrong password, and then a stopped server, each keep the user on the
 * login screen with a snackbar giving the reason. The login helpers and the shared server come
 * from BBSTestCase.
 */
package com.torvirel.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.torvirel.bbs.views.activities.AuthenticationActivity;
import com.torvirel.bbs.views.activities.MainActivity;
import com.torvirel.bbs.views.fragments.DashboardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends BBSTestCase {

  @Test public void appStartsAtTheLoginScreen() {
    AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();

    assertNotNull(BBSApp.sContext);
    for (int id : new int[] {R.id.edt_username, R.id.edt_password, R.id.btn_authenticate}) {
      assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
    }
    // With nothing remembered yet, the login screen must not finish itself. The next test expects
    // the opposite once a login is saved.
    assertFalse(login.isFinishing());
  }

  @Test public void goodLoginOpensTheDashboardAndIsRemembered() {
    MainActivity main = login(ASHA, ASHA_PASSWORD).get();

    assertTrue(shown(main) instanceof DashboardFragment);
    // AuthData keeps the user record the server returned. Checking for the name shows the login
    // answer was stored, not just a flag.
    assertTrue(BBSApp.getPrefHelperInstance().getString("AuthData", "").contains("Asha Rao"));

    // A second launch finds the remembered login, so it finishes and starts MainActivity instead
    // of showing the form.
    AuthenticationActivity again = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    assertTrue(again.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(again).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void failedLoginsStayOnTheLoginScreenWithTheReason() throws Exception {
    AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    type(login, R.id.edt_username, ASHA);
    type(login, R.id.edt_password, "wrong");
    click(login, R.id.btn_authenticate);
    // The text is the Message of the server's 401 answer, shown as a snackbar.
    waitFor(() -> snackbars(login).contains("Invalid mobile number or password."));
    assertFalse(login.isFinishing());
    // The status flag stays false, so a failed login is not remembered.
    assertFalse(BBSApp.getPrefHelperInstance().getBoolean("status", false));

    // With the server down the same request fails at the network level, which gives a different
    // message.
    server.stop();
    type(login, R.id.edt_password, ASHA_PASSWORD);
    click(login, R.id.btn_authenticate);
    waitFor(() -> snackbars(login).contains("Please check Network!"));
    assertFalse(login.isFinishing());
    // The latest dialog must be gone after a failure, so the screen is usable again.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    server.start();
  }
}
