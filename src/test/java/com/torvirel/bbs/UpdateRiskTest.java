/*
 * Robolectric tests of correcting a recorded risk. openRecordedRisk logs in and records an
 * observation with one open risk. It then walks from the dashboard summary through the observation
 * form and the risk list to UpdateRiskFragment, checking what each screen shows. One test closes
 * the risk, leaves and re-enters the app while the update is being sent, then checks the dashboard
 * count and the risk as stored on the test server. The other goes through the form's mandatory
 * checks in order, then a server failure and a network failure.
 */
package com.torvirel.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import bbsapi.BbsApiServer;

import com.google.gson.JsonObject;
import com.torvirel.bbs.models.Observation;
import com.torvirel.bbs.views.activities.MainActivity;
import com.torvirel.bbs.views.fragments.AddObservationFragment;
import com.torvirel.bbs.views.fragments.DashboardFragment;
import com.torvirel.bbs.views.fragments.RisksFragment;
import com.torvirel.bbs.views.fragments.UpdateRiskFragment;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UpdateRiskTest extends BBSTestCase {

  /** Records an observation with an open risk, then opens it from the list up to its risk. */
  private ActivityController<MainActivity> openRecordedRisk() throws Exception {
    ActivityController<MainActivity> controller = login(ASHA, ASHA_PASSWORD);
    MainActivity main = controller.get();
    recordObservation(main, true);
    // The observations counter reads 1 once the new observation is listed. The corrected counter
    // stays 0 because its risk is still open.
    waitFor(() -> shown(main) instanceof DashboardFragment && text(main, R.id.tv_observations_count).equals("1"));
    assertEquals("0", text(main, R.id.tv_corrected_count));

    click(main, R.id.tv_summery);
    ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();
    assertTrue(shown(main) instanceof AddObservationFragment);
    assertEquals("90 mins", text(main, R.id.edt_time_worked));
    assertEquals("Welding", text(main, R.id.edt_cell));
    click(main, R.id.btn_bbs_next);
    assertTrue(shown(main) instanceof RisksFragment);
    // The observation reaches RisksFragment in its arguments under ARG_OBSERVATION. Department 11
    // shows the recorded data was carried over.
    assertEquals(11, ((Observation) shown(main).getArguments().getSerializable(RisksFragment.ARG_OBSERVATION)).getDepartmentId());
    RecyclerView risks = main.findViewById(R.id.list);
    assertEquals(1, risks.getChildCount());
    // The expected correction date shown is three days after today.
    assertEquals("Expected Correction till " + LocalDate.now().plusDays(3), text(main, R.id.tv_sub_title));
    risks.getChildAt(0).performClick();
    assertTrue(shown(main) instanceof UpdateRiskFragment);
    assertEquals("No gloves at the press", text(main, R.id.edt_before));
    return controller;
  }

  @Test public void correctedRiskIsClosedOnTheServerAndCounted() throws Exception {
    ActivityController<MainActivity> controller = openRecordedRisk();
    MainActivity main = controller.get();
    // Polls until iv_risk holds a BitmapDrawable 64 pixels wide, so the correction starts only
    // after the risk picture has loaded.
    waitFor(() -> ((ImageView) main.findViewById(R.id.iv_risk)).getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_risk)).getDrawable()).getBitmap().getWidth() == 64);

    // The click toggles chk_is_open so the risk is sent as closed. The server-side check below
    // expects isOpen to be false.
    click(main, R.id.chk_is_open);
    type(main, R.id.edt_after, "Gloves handed out");
    takePhoto(main, R.id.iv_corrected);
    // the user leaves the app while the correction is on its way, and comes back
    waitForAnswers(() -> {
      main.findViewById(R.id.btn_risk_done).performClick();
      controller.pause().stop();
    });
    // The same activity instance comes back. The checks below need the correction to have been
    // applied even though the activity was stopped meanwhile.
    controller.restart().resume();

    waitFor(() -> shown(main) instanceof DashboardFragment && text(main, R.id.tv_corrected_count).equals("1"));
    // Walks the stored JSON to the corrected risk: first observation, first category, then the
    // second criterion (index 1), and its riskDetails.
    JsonObject risk = server.observations(1, "1990-01-01").get(0).getAsJsonObject().getAsJsonArray("ListCategory")
        .get(0).getAsJsonObject().getAsJsonArray("listCriteria").get(1).getAsJsonObject().getAsJsonObject("riskDetails");
    assertFalse(risk.get("isOpen").getAsBoolean());
    assertEquals("Gloves handed out", risk.get("correctionComment").getAsString());
    // The server replaced the Base64 photo with a URL under its own images path.
    assertTrue(risk.get("correctionImg").getAsString().startsWith(BuildConfig.SERVER_URL + "images/"));
  }

  @Test public void correctionChecksAndFailures() throws Exception {
    MainActivity main = openRecordedRisk().get();
    // Clearing the date triggers the first check. Each later click then stops at the next
    // mandatory field in order: date, then comment, then image.
    type(main, R.id.edt_expected_completion, "");
    click(main, R.id.btn_risk_done);
    assertEquals("Expected completion date is mandatory.", ShadowToast.getTextOfLatestToast());
    click(main, R.id.chk_is_open);
    click(main, R.id.btn_risk_done);
    assertEquals("Correction comment is mandatory.", ShadowToast.getTextOfLatestToast());
    type(main, R.id.edt_after, "Gloves handed out");
    click(main, R.id.btn_risk_done);
    assertEquals("Correction Image is mandatory.", ShadowToast.getTextOfLatestToast());
    // With storage permission denied, tapping the corrected image starts a permission request
    // rather than taking the picture.
    shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    click(main, R.id.iv_corrected);
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

    takePhoto(main, R.id.iv_corrected);
    server.stop();
    // A fresh server holds no inspections, so UpdateRisk finds no matching RiskID and answers 404
    // "failure". The app shows this as "Failure." and keeps the form open.
    server = new BbsApiServer(BuildConfig.SERVER_URL);
    server.start();
    click(main, R.id.btn_risk_done);
    waitFor(() -> "Failure.".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(shown(main) instanceof UpdateRiskFragment);

    server.stop();
    // Unlike the server failure above, a failure with no network leaves the form and returns to
    // the dashboard.
    click(main, R.id.btn_risk_done);
    waitFor(() -> "Network not available!".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(shown(main) instanceof DashboardFragment);
    server.start();
  }
}
