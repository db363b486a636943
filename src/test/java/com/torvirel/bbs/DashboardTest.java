/*
 * Checks what the dashboard and the observations list make of observations placed straight into
 * the replacement server with addInspection, skipping the app's forms. Each test stores JSON built
 * by observation(), logs in and waits for the counts. It then reads the chart, the list rows or
 * the screens opened from them. The last test shows that an error answer changes neither the
 * counts nor DateModified.
 */
package com.torvirel.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvirel.bbs.views.activities.MainActivity;
import com.torvirel.bbs.views.fragments.AddObservationFragment;
import com.torvirel.bbs.views.fragments.DashboardFragment;
import com.torvirel.bbs.views.fragments.ObservationsFragment;
import com.torvirel.bbs.views.fragments.UpdateRiskFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class DashboardTest extends BBSTestCase {

  /** A BBS as the app posts it, for Asha, today: one SAFE criterion, then one AT RISK per flag. */
  private static JsonObject observation(boolean... riskOpen) {
    String today = LocalDate.now().toString();
    // The SAFE criterion comes first, so AT RISK criteria sit at index 1 onward in listCriteria.
    StringBuilder criteria = new StringBuilder("{\"CriteriaID\":101,\"CriteriaName\":\"Helmet worn\",\"CriteriaStatus\":\"SAFE\"}");
    for (boolean open : riskOpen) {
      // One AT RISK criterion per flag, each with a risk whose isOpen is that flag and whose
      // completion is two days ahead.
      criteria.append(",{\"CriteriaID\":102,\"CriteriaName\":\"Gloves worn\",\"CriteriaStatus\":\"AT RISK\",\"riskDetails\":"
          + "{\"riskComment\":\"No gloves\",\"correctionComment\":\"\",\"isOpen\":" + open
          + ",\"completionExpected\":\"" + LocalDate.now().plusDays(2) + "\",\"riskImg\":\"\",\"correctionImg\":\"\"}}");
    }
    return JsonParser.parseString("{\"Observation\":{\"ObserverId\":1,\"ObserveeId\":3,\"Observee\":\"Line crew\","
        + "\"startDate\":\"" + today + " 09:00 AM\",\"endDate\":\"" + today + " 10:30\",\"machineStage\":\"Stage 2\","
        + "\"Department\":\"Welding\",\"DepartmentId\":11},"
        + "\"ListCategory\":[{\"CategoryName\":\"PPE\",\"listCriteria\":[" + criteria + "]}]}").getAsJsonObject();
  }

  @Test public void dashboardCountsChartsAndListsTheObservations() {
    // Two risks (one open) plus one closed risk give 3 risks observed and 2 closed, which the
    // corrected count shows.
    server.addInspection(observation(true, false));
    server.addInspection(observation(false));
    MainActivity main = login(ASHA, ASHA_PASSWORD).get();

    waitFor(() -> text(main, R.id.tv_observations_count).equals("2"));
    assertEquals("3", text(main, R.id.tv_risks_count));
    assertEquals("2", text(main, R.id.tv_corrected_count));
    List<LineDataSet> sets = ((LineChart) main.findViewById(R.id.linechart)).getData().getDataSets();
    LocalDate today = LocalDate.now();
    // One point per day of the current month. Today's value sits at index day-of-month minus 1, so
    // the 15th is at index 14.
    assertEquals(today.lengthOfMonth(), sets.get(0).getValues().size());
    assertEquals("Observations Open", sets.get(0).getLabel());
    assertEquals(1f, sets.get(0).getValues().get(today.getDayOfMonth() - 1).getY(), 0f);
    assertEquals(1f, sets.get(1).getValues().get(today.getDayOfMonth() - 1).getY(), 0f);

    click(main, R.id.tv_summery);
    assertTrue(shown(main) instanceof ObservationsFragment);
    RecyclerView list = main.findViewById(R.id.list);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      StringBuilder row = new StringBuilder();
      for (int id : new int[] {R.id.tv_date, R.id.tv_month, R.id.tv_status, R.id.tv_risks, R.id.tv_corrected}) {
        row.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
      }
      rows.add(row.toString());
    }
    // The day as two digits and the month's upper-case name cut to three letters, such as 05|MAR|.
    String day = String.format("%02d|%s|", today.getDayOfMonth(), today.getMonth().name().substring(0, 3));
    // containsAll, because row order is not checked. An observation is Open while any of its risks
    // is open.
    assertTrue(rows.toString(), rows.containsAll(Arrays.asList(
        day + "Open|Risks Observed : 2|Risks Corrected : 1|",
        day + "Closed|Risks Observed : 1|Risks Corrected : 1|")));
    assertEquals(2, rows.size());
  }

  @Test public void summaryWithNothingStoredSaysNoData() {
    MainActivity main = login(RAVI, RAVI_PASSWORD).get();

    main.findViewById(R.id.tv_summery).performClick();

    // snackbars idles first, so the click's effect is seen. The dashboard stays because there is
    // nothing to list.
    assertTrue(snackbars(main).contains("No Data Available."));
    assertTrue(shown(main) instanceof DashboardFragment);
  }

  @Test public void observationsWithoutDatesAreStoredListedAndOpened() {
    JsonObject open = observation(true);
    // endDate and completionExpected are removed from the open observation, and startDate from the
    // closed one.
    open.getAsJsonObject("Observation").remove("endDate");
    open.getAsJsonArray("ListCategory").get(0).getAsJsonObject().getAsJsonArray("listCriteria").get(1).getAsJsonObject()
        .getAsJsonObject("riskDetails").remove("completionExpected");
    JsonObject undated = observation(false);
    undated.getAsJsonObject("Observation").remove("startDate");
    server.addInspection(open);
    server.addInspection(undated);
    MainActivity main = login(ASHA, ASHA_PASSWORD).get();

    waitFor(() -> text(main, R.id.tv_observations_count).equals("2"));
    // Missing dates do not stop the chart: today's open count is still 1.
    assertEquals(1f, ((LineChart) main.findViewById(R.id.linechart)).getData().getDataSets().get(0)
        .getValues().get(LocalDate.now().getDayOfMonth() - 1).getY(), 0f);
    click(main, R.id.tv_summery);
    RecyclerView list = main.findViewById(R.id.list);
    // Row 1 is the closed observation with no start date, and opening it shows an empty start
    // date.
    assertEquals("Closed", ((TextView) list.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());
    list.getChildAt(1).performClick();
    assertTrue(shown(main) instanceof AddObservationFragment);
    assertEquals("", text(main, R.id.edt_start_date));

    main.onBackPressed();
    // shown idles so the back navigation completes before the list is read again.
    shown(main);
    ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();
    shown(main);
    assertEquals("", text(main, R.id.edt_end_date));
    click(main, R.id.btn_bbs_next);
    // With completionExpected missing, the subtitle ends right after "till ".
    assertEquals("Expected Correction till ", text(main, R.id.tv_sub_title));
    ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();
    assertTrue(shown(main) instanceof UpdateRiskFragment);
  }

  @Test public void serverErrorLeavesTheDashboardAsItWas() throws Exception {
    server.addInspection(observation(true));
    ActivityController<MainActivity> controller = login(ASHA, ASHA_PASSWORD);
    MainActivity main = controller.get();
    waitFor(() -> text(main, R.id.tv_observations_count).equals("1"));
    // Kept to show later that the failed refresh did not overwrite it.
    String modified = BBSApp.getPrefHelperInstance().getString("DateModified", "");

    serverAnswersWithErrors();
    // Any request the restart sends is answered with errors and handled before the checks run.
    waitForAnswers(() -> controller.pause().stop().restart().resume());

    assertEquals("1", text(main, R.id.tv_observations_count));
    assertEquals(modified, BBSApp.getPrefHelperInstance().getString("DateModified", ""));
  }
}
