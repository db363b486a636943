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
import com.torvirel.bbs.views.fragments.DashboardFragment;
import com.torvirel.bbs.views.fragments.ObservationsFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DashboardTest extends BBSTestCase {

  /** A BBS as the app posts it, for Asha, today: one SAFE criterion, then one AT RISK per flag. */
  private static JsonObject observation(boolean... riskOpen) {
    String today = LocalDate.now().toString();
    StringBuilder criteria = new StringBuilder("{\"CriteriaID\":101,\"CriteriaName\":\"Helmet worn\",\"CriteriaStatus\":\"SAFE\"}");
    for (boolean open : riskOpen) {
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
    server.addInspection(observation(true, false));
    server.addInspection(observation(false));
    MainActivity main = login(ASHA, ASHA_PASSWORD).get();

    waitFor(() -> text(main, R.id.tv_observations_count).equals("2"));
    assertEquals("3", text(main, R.id.tv_risks_count));
    assertEquals("2", text(main, R.id.tv_corrected_count));
    List<LineDataSet> sets = ((LineChart) main.findViewById(R.id.linechart)).getData().getDataSets();
    LocalDate today = LocalDate.now();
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
    String day = String.format("%02d|%s|", today.getDayOfMonth(), today.getMonth().name().substring(0, 3));
    assertTrue(rows.toString(), rows.containsAll(Arrays.asList(
        day + "Open|Risks Observed : 2|Risks Corrected : 1|",
        day + "Closed|Risks Observed : 1|Risks Corrected : 1|")));
    assertEquals(2, rows.size());
  }

  @Test public void summaryWithNothingStoredSaysNoData() {
    MainActivity main = login(RAVI, RAVI_PASSWORD).get();

    main.findViewById(R.id.tv_summery).performClick();

    assertTrue(snackbars(main).contains("No Data Available."));
    assertTrue(shown(main) instanceof DashboardFragment);
  }
}
