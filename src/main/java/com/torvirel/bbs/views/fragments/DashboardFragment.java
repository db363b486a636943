/*
 * Shows a dashboard of locally stored observations: three totals (stored observations, "AT RISK"
 * criteria, corrected risks) and a line chart with one point per day of the current month for open
 * and for closed observations. onStart asks the server for observations and registers on the event
 * bus. getObservationsData then normalises each observation's date strings, stores each one as
 * JSON through DatabaseHelper and refreshes the view. onResume also refreshes from the database,
 * so stored data is shown without waiting for a response. Every refresh re-reads the database,
 * rebuilds the day counts and replaces the chart data.
 */
package com.torvirel.bbs.views.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.constants.FragmentTags;
import com.torvirel.bbs.jobs.database.DatabaseHelper;
import com.torvirel.bbs.jobs.database.tables.BBSObservation;
import com.torvirel.bbs.jobs.helpers.BBSHelper;
import com.torvirel.bbs.jobs.web.WebRequestProcessor;
import com.torvirel.bbs.jobs.web.events.GetObservationsEvent;
import com.torvirel.bbs.models.BBS;
import com.torvirel.bbs.models.Category;
import com.torvirel.bbs.models.Criteria;
import com.torvirel.bbs.models.Observation;
import com.squareup.otto.Subscribe;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pax.bat.common.helper.DateTimeUtils;
import pax.bat.common.helper.UIHelper;

public class DashboardFragment extends Fragment {

    private LineChart mLineChart;
    private TextView tvTotalObservations;
    private TextView tvTotalRisks;
    private TextView tvTotalCorrected;

    /**
     * Query result from DatabaseHelper, replaced on each updateDashboardData; both the chart code
     * and the summary click handler read it.
     */
    private RealmResults<BBSObservation> mBbsObservations;

    /**
     * Otto subscriber that is reached only between onStart and onStop; events with any status
     * other than 200 are ignored.
     */
    @Subscribe
    public void getObservationsData(GetObservationsEvent getObservationsEvent) {
        if (getObservationsEvent.getStatusCode() == 200) {

            BBS[] observations = getObservationsEvent.getObservations();
            for (int i = 0; i < observations.length; i++) {
                BBS bbs = observations[i];
                Observation observation = bbs.getObservation();

                // The time is cut out before the date is shortened, because after shortening the
                // string is only 10 characters and this length check would fail. With a value in
                // "yyyy-MM-dd HH:mm..." form, characters 11 to 15 give "HH:mm".
                if (observation.getStartDate() != null && observation.getStartDate().length() > 10)
                    observation.setStartTime(observation.getStartDate().substring(11, 16));

                // The 10-character yyyy-MM-dd form is what setLineChartData later splits on "-". A
                // missing date, such as the end of an open observation, stays null.
                if (observation.getStartDate() != null)
                    observation.setStartDate(observation.getStartDate().substring(0, 10));

                if (observation.getEndDate() != null && observation.getEndDate().length() > 10)
                    observation.setEndTime(observation.getEndDate().substring(11, 16));

                if (observation.getEndDate() != null)
                    observation.setEndDate(observation.getEndDate().substring(0, 10));

                // Sets the normalised observation back on the BBS, so the stored JSON carries the
                // split date and time fields.
                bbs.setObservation(observation);

                // Each record is stored under its observation id as the Gson serialisation of the
                // whole BBS.
                new DatabaseHelper().addObservation(bbs.getObservation().getId(),

                        new Gson().toJson(bbs, BBS.class), false);
            }
            // One refresh after the whole batch is stored, rather than one refresh per record.
            updateDashboardData();
        }
    }

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Sends the request and then registers, so the GetObservationsEvent handler can receive the
     * response while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        //get observations from server
        new WebRequestProcessor().wsGetObservations();
        BBSApp.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initViews(view);
        return view;
    }

    /**
     * Unregisters before the superclass call, so no response event reaches a stopped fragment.
     */
    @Override
    public void onStop() {
        BBSApp.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Configures the chart once per view: the description text, the legend text size, a hidden
     * right axis, a two-second animation on both axes, x labels at the bottom and the colour of
     * the no-data text.
     */
    private void setupCharts(View view) {
        //reference to line-chart
        mLineChart = view.findViewById(R.id.linechart);

        //description, legend, disabled right axis and animation
        Description description = new Description();
        description.setText("Days Vs. Observations (Open/Closed)");
        mLineChart.setDescription(description);
        mLineChart.getLegend().setTextSize(15f);
        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.animateXY(2000, 2000);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        mLineChart.setNoDataTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Binds the summary text views before setupCharts, because later refreshes write to both.
     */
    private void initViews(View view) {
        //references to summery views
        tvTotalObservations = view.findViewById(R.id.tv_observations_count);
        tvTotalRisks = view.findViewById(R.id.tv_risks_count);
        tvTotalCorrected = view.findViewById(R.id.tv_corrected_count);
        setupCharts(view);

        //add observation
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddObservationFragment addObservationFragment = AddObservationFragment.newInstance(null, null, false);
                new UIHelper().launchFragment(getActivity().getSupportFragmentManager(), R.id.container,
                        addObservationFragment, FragmentTags.FRAGMENT_ADD_OBSERVATION, true, true);
            }
        });

        //show summery
        view.findViewById(R.id.tv_summery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBbsObservations is filled by updateDashboardData from onResume, so this check
                // reflects the stored rows as of the last refresh.
                if (mBbsObservations.size()==0) {
                    new UIHelper().createSnackbar(tvTotalObservations,
                            getResources().getDimension(R.dimen.text_size_medium), "No Data Available.").show();
                    return;
                }
                ObservationsFragment observationsFragment = ObservationsFragment.newInstance();
                new UIHelper().launchFragment(getActivity().getSupportFragmentManager(), R.id.container,
                        observationsFragment, FragmentTags.FRAGMENT_OBSERVATIONS, true, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDashboardData();
    }

    /**
     * With zero stored rows, the chart and the totals are left as they were; they are rebuilt only
     * when at least one observation exists.
     */
    private void updateDashboardData() {
        mBbsObservations = new DatabaseHelper().getBbsObservations();
        if (mBbsObservations.size() != 0) {
            setLineChartData();
        }
    }

    /**
     * Empties the chart before it is filled again; any exception thrown while clearing is caught
     * and the method continues.
     */
    private void clearChartData() {
        try {
            mLineChart.clear();
            mLineChart.clearValues();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sets data to the line-chart for open/closed observations
     */
    private void setLineChartData() {
        // Buckets this month's observations by start day. An observation counts as closed when its
        // "AT RISK" count equals its corrected count (including zero risks), and as open
        // otherwise. For example, a record dated day 7 of the current month with 2 risks and 2
        // corrected adds 1 to total_closed_obs[6]. Records from other months still add to the
        // totals but not to the chart.
        clearChartData();
        int totalRisk = 0;
        int totalCorrected = 0;
        int correctionCount;
        int riskCount;

        String currentDate = new DateTimeUtils().getCurrentDate("yyyy-MM-dd");
        String[] dateSplit = currentDate.split("-");

        int iYear = Integer.parseInt(dateSplit[0]);      //yyyy
        // Calendar months are zero-based, hence the -1; the day is fixed to 1 because only the
        // month's length is needed.
        int iMonth = Integer.parseInt(dateSplit[1]) - 1;       //mm
        int iDay = 1;                                    //dd

        Calendar mycal = new GregorianCalendar(iYear, iMonth, iDay);
        // Gives 28 to 31 for the current month; both count arrays have one slot per day.
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int[] total_open_obs = new int[daysInMonth];
        int[] total_closed_obs = new int[daysInMonth];

        //loop for all observations
        for (int i = 0; i < mBbsObservations.size(); i++) {

            // The risk count is taken from the raw JSON text with stringOccurrence, while
            // corrections come from the parsed criteria below.
            riskCount = new BBSHelper().stringOccurrence(mBbsObservations.get(i).getBbs(), "AT RISK");
            totalRisk += riskCount;
            correctionCount = 0;
            BBS bbs = new Gson().fromJson(mBbsObservations.get(i).getBbs(), BBS.class);
            if (bbs != null) {
                Category[] categoryList = bbs.getListCategory();
                for (int j = 0; j < categoryList.length; j++) {
                    Criteria[] criteriaList = categoryList[j].getCriteria();
                    for (int k = 0; k < criteriaList.length; k++) {
                        // Criteria with no status or no risk details are never counted as
                        // corrected.
                        if (criteriaList[k].getCriteriaStatus() != null && criteriaList[k].getRiskDetails() != null) {
                            if (criteriaList[k].getCriteriaStatus().equals("AT RISK") && (!criteriaList[k].getRiskDetails().isOpen()))
                                correctionCount++;
                        }
                    }
                }
                totalCorrected += correctionCount;
            }
            // An observation without a start date has no day on the chart.
            if (bbs.getObservation().getStartDate() == null)
                continue;
            String[] dbDateSplit = bbs.getObservation().getStartDate().split("-");

            // The day is 1-based; it indexes the arrays as day - 1, so day 1 goes to slot 0.
            int day = Integer.parseInt(dbDateSplit[2]);

            // Year and month must both match the current ones.
            if (dbDateSplit[0].equals(dateSplit[0]) && Integer.parseInt(dbDateSplit[1]) == Integer.parseInt(dateSplit[1])) {
                // if current month equals to observation's month
                if (riskCount == correctionCount)
                    total_closed_obs[day - 1] = total_closed_obs[day - 1] + 1;
                else
                    total_open_obs[day - 1] = total_open_obs[day - 1] + 1;
            }
        }

        //set summery data
        setSummeryData(totalRisk, totalCorrected);

        //plot the values in the graph
        ArrayList<Entry> risks = new ArrayList<>();
        // Index 0 of chartData holds the open series and index 1 the closed series; setUpLineChart
        // relies on that order.
        ArrayList<Entry> corrected = new ArrayList<>();

        // Every day gets an entry even when its count is 0, so both lines span the whole month
        // with x running from 1 to daysInMonth.
        for (int i = 0; i < daysInMonth; i++) {
            risks.add(new Entry(i + 1, total_open_obs[i]));
            corrected.add(new Entry(i + 1, total_closed_obs[i]));
        }

        //entries for open and closed observations
        ArrayList<Entry>[] chartData = new ArrayList[]{risks, corrected};

        //set lable and attributes
        setUpLineChart(chartData);
    }

    /**
     * Shows the number of stored rows together with the risk and correction sums built in
     * setLineChartData.
     */
    private void setSummeryData(int totalRisk, int totalCorrected) {
        tvTotalObservations.setText("" + mBbsObservations.size());
        tvTotalRisks.setText("" + totalRisk);
        tvTotalCorrected.setText("" + totalCorrected);
    }

    /**
     * The line, the circles and the value labels all use the one colour. The inner radius sets the
     * circle hole and the outer radius the circle itself.
     */
    private LineDataSet getLineDataSet(ArrayList<Entry> data, String title, int color, float lineWidth,
                                       float circleRadiusInner, float circleRadiusOuter) {
        LineDataSet set = new LineDataSet(data, title);
        set.setValueTextColor(color);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The cast happens before the concatenation, so a value of 3.0 is shown as "3  ",
                // with no decimals and with two trailing spaces.
                return String.valueOf((int) value + "  ");
            }
        });
        set.setForm(Legend.LegendForm.SQUARE);
        set.setCircleColor(color);
        set.setColor(color);
        set.setLineWidth(lineWidth);
        set.setValueTextSize(9f);
        set.setCircleRadius(circleRadiusOuter);
        set.setCircleHoleRadius(circleRadiusInner);
        return set;
    }

    private void setUpLineChart(ArrayList<Entry>[] chartData) {
        //create data-sets
        LineDataSet set1 = getLineDataSet(chartData[0], "Observations Open", Color.RED, getResources().getDimension(R.dimen.graph_line_width),
                getResources().getDimension(R.dimen.graph_circle_radius_inner) + 1, getResources().getDimension(R.dimen.graph_circle_radius_outer) + 1);

        LineDataSet set2 = getLineDataSet(chartData[1], "Observations Closed", Color.BLACK, getResources().getDimension(R.dimen.graph_line_width) - 1,
                getResources().getDimension(R.dimen.graph_circle_radius_inner), getResources().getDimension(R.dimen.graph_circle_radius_outer));

        // create a data object with the data-sets
        LineData data = new LineData(set1, set2);
        // set data
        mLineChart.setData(data);
    }

    /**
     * Returns the twelve month abbreviations in calendar order, so index 0 is "JAN".
     */
    private ArrayList<String> setXAxisValues() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("JAN");
        xVals.add("FEB");
        xVals.add("MAR");
        xVals.add("APR");
        xVals.add("MAY");
        xVals.add("JUN");
        xVals.add("JUL");
        xVals.add("AUG");
        xVals.add("SEP");
        xVals.add("OCT");
        xVals.add("NOV");
        xVals.add("DEC");
        return xVals;
    }
}
