/*
 * Drives the observation flow end to end through the UI against the replacement server: the form,
 * the inspection categories and criteria, the risk screen and the upload. Each test logs in as
 * Asha and fills screens with the BBSTestCase helpers. It then checks either what the server
 * stored or which screen and message the app shows. Observations run from 01:00 PM to 02:30 PM
 * today in Welding, over two categories of two criteria each.
 */
package com.torvirel.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvirel.bbs.views.activities.MainActivity;
import com.torvirel.bbs.views.fragments.AddObservationFragment;
import com.torvirel.bbs.views.fragments.DashboardFragment;
import com.torvirel.bbs.views.fragments.InspectionFragment;
import com.torvirel.bbs.views.fragments.RiskFragment;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddObservationTest extends BBSTestCase {

  @Test public void recordedObservationReachesTheServerWithItsRisk() throws Exception {
    MainActivity main = login(ASHA, ASHA_PASSWORD).get();

    recordObservation(main, true);

    // The dashboard refreshes after the upload, so waiting for a count of 1 also waits for the
    // server to store the observation. A risk count of 1 comes from the single AT RISK criterion.
    waitFor(() -> shown(main) instanceof DashboardFragment && text(main, R.id.tv_observations_count).equals("1"));
    assertEquals("1", text(main, R.id.tv_risks_count));
    // Only one observation is stored, so it is the one just recorded.
    JsonArray stored = server.observations(1, "1990-01-01");
    assertEquals(1, stored.size());
    JsonObject observation = stored.get(0).getAsJsonObject().getAsJsonObject("Observation");
    String today = LocalDate.now().toString();
    // The picker's yyyy-MM-dd date and hh:mm aa time are joined by a space, so 13:00 becomes
    // "01:00 PM".
    assertEquals(today + " 01:00 PM", observation.get("startDate").getAsString());
    assertEquals(today + " 02:30 PM", observation.get("endDate").getAsString());
    assertEquals("Welding", observation.get("Department").getAsString());
    assertEquals(11, observation.get("DepartmentId").getAsInt());
    assertEquals(3, observation.get("ObserveeId").getAsInt());
    // Category 0 is PPE, and its criterion 1 is the one set AT RISK.
    JsonObject gloves = stored.get(0).getAsJsonObject().getAsJsonArray("ListCategory").get(0).getAsJsonObject()
        .getAsJsonArray("listCriteria").get(1).getAsJsonObject();
    assertEquals("AT RISK", gloves.get("CriteriaStatus").getAsString());
    JsonObject risk = gloves.getAsJsonObject("riskDetails");
    assertEquals("No gloves at the press", risk.get("riskComment").getAsString());
    assertTrue(risk.get("isOpen").getAsBoolean());
    assertEquals(LocalDate.now().plusDays(3).toString(), risk.get("completionExpected").getAsString());
    // The photo was uploaded and replaced by a URL under the server's images path.
    assertTrue(risk.get("riskImg").getAsString().startsWith(BuildConfig.SERVER_URL + "images/"));

    // the next inspection starts at the first category again
    fillObservation(main);
    assertEquals("PPE", text(main, R.id.edt_category));
  }

  @Test public void observationIsKeptWhenTheScreensAreRecreated() throws Exception {
    ActivityController<MainActivity> controller = login(ASHA, ASHA_PASSWORD);
    fillObservation(controller.get());
    click(controller.get(), R.id.edt_category);
    pickDialogItem(0);
    setStatus(controller.get(), 1, AT_RISK);
    type(controller.get(), R.id.edt_before, "No gloves at the press");
    // Typed rather than picked, because type sets the text without opening the date dialog.
    type(controller.get(), R.id.edt_expected_completion, LocalDate.now().plusDays(3).toString());
    // the system re-creates the screens, as on a rotation, while the risk is being captured
    controller.recreate();
    MainActivity main = controller.get();
    // Done succeeds after recreation only if the risk screen kept the typed comment and date.
    click(main, R.id.btn_risk_done);
    assertTrue(shown(main) instanceof InspectionFragment);

    // Row 1 goes back to SAFE, so the stored observation has no risk. What is checked is that the
    // form's times survived recreation.
    setStatus(main, 0, SAFE);
    setStatus(main, 1, SAFE);
    click(main, R.id.edt_category);
    pickDialogItem(1);
    setStatus(main, 0, SAFE);
    setStatus(main, 1, SAFE);
    click(main, R.id.btn_bbs_done);
    waitFor(() -> server.observations(1, "1990-01-01").size() == 1);
    JsonObject observation = server.observations(1, "1990-01-01").get(0).getAsJsonObject().getAsJsonObject("Observation");
    assertEquals(LocalDate.now() + " 01:00 PM", observation.get("startDate").getAsString());
    assertEquals(LocalDate.now() + " 02:30 PM", observation.get("endDate").getAsString());
  }

  @Test public void observationFormRefusesEmptyFieldsAndAnEndBeforeTheStart() {
    MainActivity main = login(ASHA, ASHA_PASSWORD).get();
    click(main, R.id.fab);
    assertTrue(shown(main) instanceof AddObservationFragment);
    assertEquals("Assembly Plant", text(main, R.id.tv_pu));
    assertEquals("Asha Rao", text(main, R.id.edt_observer));
    assertEquals("Vikram Shah", text(main, R.id.edt_report_to));
    assertEquals(LocalDate.now().toString(), text(main, R.id.edt_start_date));

    click(main, R.id.edt_start_time);
    setTime(10, 0);
    // The end is on the same day, so only the times decide the order: 09:00 is before 10:00 and is
    // refused.
    click(main, R.id.edt_end_date);
    setDate(LocalDate.now());
    click(main, R.id.edt_end_time);
    setTime(9, 0);
    assertTrue(snackbars(main).contains("Please select larger time than Start time."));
    // The refused end time is cleared, and time worked stays 0 until a valid end is chosen.
    assertEquals("", text(main, R.id.edt_end_time));
    assertEquals("0", text(main, R.id.edt_time_worked));

    click(main, R.id.edt_end_time);
    setTime(10, 45);
    // Time worked is the difference in minutes: 10:00 to 10:45 gives 45.
    assertEquals("45", text(main, R.id.edt_time_worked));
    type(main, R.id.edt_stage, "Stage 2");
    click(main, R.id.btn_bbs_next);
    // Cell and observee are still empty, so the form stays.
    assertTrue(snackbars(main).contains(main.getString(R.string.err_all_empty)));
    assertTrue(shown(main) instanceof AddObservationFragment);

    click(main, R.id.edt_cell);
    pickDialogItem(0);
    type(main, R.id.edt_observee, "Line crew");
    // With cell and observee filled, an emptied time worked alone still blocks Next.
    type(main, R.id.edt_time_worked, "");
    click(main, R.id.btn_bbs_next);
    assertTrue(shown(main) instanceof AddObservationFragment);
  }

  @Test public void inspectionAndRiskScreensRefuseWhatIsMissing() throws Exception {
    MainActivity main = login(ASHA, ASHA_PASSWORD).get();
    fillObservation(main);
    assertTrue(shown(main) instanceof InspectionFragment);
    click(main, R.id.edt_category);
    pickDialogItem(0);
    setStatus(main, 0, SAFE);
    click(main, R.id.btn_bbs_done);
    // Row 1 has no status yet, so nothing reaches the server.
    assertTrue(snackbars(main).contains("Please fill status for all criteria"));
    assertEquals(0, server.observations(1, "1990-01-01").size());

    setStatus(main, 1, AT_RISK);
    // Choosing AT RISK opens the risk screen at once.
    assertTrue(shown(main) instanceof RiskFragment);
    click(main, R.id.btn_risk_done);
    // The toasts come in a fixed order: comment, then expected date, then, once the risk is ticked
    // closed, correction comment and correction image.
    assertEquals("Risk comment is mandatory.", ShadowToast.getTextOfLatestToast());
    type(main, R.id.edt_before, "No gloves at the press");
    click(main, R.id.btn_risk_done);
    assertEquals("Expected completion date is mandatory.", ShadowToast.getTextOfLatestToast());
    // Ticking the box hides the expected completion field and asks for the correction instead.
    click(main, R.id.chk_is_open);
    assertEquals(android.view.View.GONE, main.findViewById(R.id.til_expected_completion).getVisibility());
    click(main, R.id.btn_risk_done);
    assertEquals("Correction comment is mandatory.", ShadowToast.getTextOfLatestToast());
    type(main, R.id.edt_after, "Gloves handed out");
    click(main, R.id.btn_risk_done);
    assertEquals("Correction Image is mandatory.", ShadowToast.getTextOfLatestToast());
    assertTrue(shown(main) instanceof RiskFragment);

    takePhoto(main, R.id.iv_corrected);
    click(main, R.id.btn_risk_done);
    assertTrue(shown(main) instanceof InspectionFragment);

    click(main, R.id.edt_category);
    pickDialogItem(1);
    setStatus(main, 0, SAFE);
    setStatus(main, 1, SAFE);
    // the server refuses the observation: the wait ends and the user stays on the inspection
    serverAnswersWithErrors();
    click(main, R.id.btn_bbs_done);
    // The dialog shown while sending closes once the error answer has been handled.
    waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    assertTrue(shown(main) instanceof InspectionFragment);
  }
}
