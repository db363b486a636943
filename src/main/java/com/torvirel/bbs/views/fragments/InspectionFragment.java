/*
 * Runs one inspection of an observation: the user picks a category, sets a status for each of its
 * criteria, records risk details through RiskFragment for "AT RISK" entries, and submits.
 * newInstance packs the observation, optional categories and an update flag; onCreate builds mBbs
 * by joining each date with its time and by taking categories from the arguments or from the
 * user's BU in preferences. The Done button checks that every criterion has a status and sends
 * mBbs through WebRequestProcessor. The response arrives on the event bus: on success the back
 * stack is cleared and the dashboard is shown, and on a network error mBbs is saved as pending
 * first. The dialogs, addLayout and onRiskCaptured all find the criterion being edited through the
 * two static indices.
 */
package com.torvirel.bbs.views.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.constants.FragmentTags;
import com.torvirel.bbs.jobs.database.DatabaseHelper;
import com.torvirel.bbs.jobs.helpers.BBSHelper;
import com.torvirel.bbs.jobs.web.WebRequestProcessor;
import com.torvirel.bbs.jobs.web.events.AddObservationEvent;
import com.torvirel.bbs.jobs.web.events.NetworkErrorEvent;
import com.torvirel.bbs.models.AuthData;
import com.torvirel.bbs.models.BBS;
import com.torvirel.bbs.models.Category;
import com.torvirel.bbs.models.Criteria;
import com.torvirel.bbs.models.Observation;
import com.torvirel.bbs.models.RiskDetails;
import com.squareup.otto.Subscribe;

import pax.bat.common.helper.UIHelper;

import static com.torvirel.bbs.jobs.constants.PreferenceConstants.AUTH_DATA;

public class InspectionFragment extends Fragment implements RiskFragment.OnRiskCapturedListener {
    /**
     * Public, so other classes can refer to the same argument key.
     */
    public static final String ARG_OBSERVATION = "Observation";
    private static final String ARG_IS_UPDATE = "isUpdate";
    private static final String ARG_INSPECTION = "inspection";
    /**
     * These indices are static, so they hold their values when the system re-creates this
     * fragment; newInstance starts each new inspection at the first category. They index mBbs's
     * category list and the criteria of the selected category.
     */
    private static int selectedCategoryIndex = 0;
    private static int selectedCriteriaIndex = 0;

    private EditText edtCategory;
    private LinearLayout mllInspections;

    /**
     * The record being filled in: status and risk edits go straight into its categories, and it is
     * the object sent or archived.
     */
    private BBS mBbs = new BBS();
    /**
     * When true, tapping a status does nothing, so existing statuses cannot be changed.
     */
    private boolean mIsUpdate;
    /**
     * Categories passed in by the caller; the criteria click handler looks up existing risk
     * details here and not in mBbs.
     */
    private Category[] mInspectionData;
    private ProgressDialog progressDialog;

    /**
     * The progress dialog is closed for any status; only 200 clears the fragments and opens a new
     * dashboard, so other codes leave the user on this form.
     */
    @Subscribe
    public void postObservationResponse(AddObservationEvent addObservationEvent) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (addObservationEvent.getStatusCode() == 200) {
            new UIHelper().removeAllFragments(getActivity().getSupportFragmentManager());
            DashboardFragment dashboardFragment = new DashboardFragment();
            new UIHelper().launchFragment(getFragmentManager(), R.id.container,
                    dashboardFragment, FragmentTags.FRAGMENT_DASHBOARD, false, true);
        }
    }

    /**
     * The observation, new or updated, is saved as pending under a key from uniqueCurrentTimeMS.
     */
    @Subscribe
    public void networkErrorResponse(NetworkErrorEvent networkErrorEvent) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        new UIHelper().createSnackbar(edtCategory,
                getResources().getDimension(R.dimen.text_size_medium),
                "Network not available! Data archived in offline mode.").show();

        new DatabaseHelper().addPendingObservation("" + new BBSHelper().uniqueCurrentTimeMS(), new Gson().toJson(mBbs, BBS.class));

        // After saving, the in-memory form is dropped and the user returns to a fresh dashboard.
        mBbs = null;
        new UIHelper().removeAllFragments(getActivity().getSupportFragmentManager());
        DashboardFragment dashboardFragment = new DashboardFragment();
        new UIHelper().launchFragment(getFragmentManager(), R.id.container,
                dashboardFragment, FragmentTags.FRAGMENT_DASHBOARD, false, true);
    }

    /**
     * Registration runs from onStart to onStop, so submission responses are delivered only while
     * the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        BBSApp.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        BBSApp.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Only the category index is reset here; selectedCriteriaIndex is set by the status or
     * criteria click before any dialog or RiskFragment writes through it.
     */
    public static InspectionFragment newInstance(Observation observation, Category[] inspectionData, boolean isUpdate) {
        InspectionFragment fragment = new InspectionFragment();
        selectedCategoryIndex = 0;
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBSERVATION, observation);
        args.putSerializable(ARG_INSPECTION, inspectionData);
        args.putBoolean(ARG_IS_UPDATE, isUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    public InspectionFragment() {
        // Required empty public constructor
    }

    /**
     * Joins each date with its time using a space, so "yyyy-MM-dd" and "HH:mm" become "yyyy-MM-dd
     * HH:mm". This is the opposite of the split DashboardFragment makes on received data.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A copy, so the argument keeps its own dates when the fragment is created again.
            Observation observation = new Gson().fromJson(new Gson().toJson(getArguments().getSerializable(ARG_OBSERVATION)), Observation.class);
            mInspectionData = (Category[]) getArguments().getSerializable(ARG_INSPECTION);
            mIsUpdate = getArguments().getBoolean(ARG_IS_UPDATE);

            observation.setStartDate(observation.getStartDate() + " " + observation.getStartTime());
            observation.setEndDate(observation.getEndDate() + " " + observation.getEndTime());
            mBbs.setObservation(observation);

            //without inspection data the categories of the user's BU are used
            AuthData authData = new Gson().fromJson(BBSApp.getPrefHelperInstance().getString(AUTH_DATA, ""), AuthData.class);

            // Without inspection data the categories come from the AuthData JSON in preferences,
            // read under AUTH_DATA.
            if (mInspectionData == null) {
                mBbs.setListCategory(authData.getUserBU().getCategory());
            } else {
                mBbs.setListCategory(mInspectionData);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inspection, container, false);
        //create progress dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please wait");
        progressDialog.setCancelable(false);

        // With no categories, a toast is shown and the back stack is popped. The view is still
        // returned without listeners, and onResume checks the same condition, so it never touches
        // the unbound edtCategory.
        if (mBbs.getListCategory() == null || mBbs.getListCategory().length == 0) {
            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium),
                    "Sorry! No any categories/criteria associated with this BU.").show();
            getActivity().getSupportFragmentManager().popBackStack();
        } else {

            mllInspections = view.findViewById(R.id.ll_inspections);
            edtCategory = view.findViewById(R.id.edt_category);
            edtCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategories(edtCategory);
                }
            });

            view.findViewById(R.id.btn_bbs_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show();
                    // Strips ".0" from the id, so an id of "12.0" is sent as "12".
                    if (mBbs.getObservation().getId() != null)
                        mBbs.getObservation().setId(mBbs.getObservation().getId().replace(".0", ""));

                    //check for completed inspection
                    Category[] categories = mBbs.getListCategory();
                    // Stops at the first criterion in any category that has no status, shows a
                    // snackbar and closes the progress dialog; only a fully filled form is sent.
                    for (int i = 0; i < categories.length; i++) {
                        Criteria[] criterias = categories[i].getCriteria();
                        for (int j = 0; j < criterias.length; j++) {
                            if (criterias[j].getCriteriaStatus() == null) {
                                new UIHelper().createSnackbar(mllInspections,
                                        getResources().getDimension(R.dimen.text_size_medium),
                                        "Please fill status for all criteria").show();

                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                return;
                            }
                        }
                    }

                    //send to the server
                    new WebRequestProcessor().wsAddObservation(mBbs);
                }
            });
        }
        return view;
    }

    /**
     * Shows the category selected last and rebuilds its rows; because the index is static,
     * returning from RiskFragment restores the same category.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBbs.getListCategory() != null && mBbs.getListCategory().length > 0) {
            edtCategory.setText(mBbs.getListCategory()[selectedCategoryIndex].getCategoryName());
            addCriteria();
        }
    }

    /*
       Add criteria with status to linear layout dynamically
      */
    private void addCriteria() {
        // Clears the old rows first, so switching categories does not stack one category's rows
        // under another's.
        if (mllInspections.getChildCount() > 0)
            mllInspections.removeAllViews();
        int size = mBbs.getListCategory()[selectedCategoryIndex].getCriteria().length;

        for (int i = 0; i < size; i++) {
            Criteria criteria = mBbs.getListCategory()[selectedCategoryIndex].getCriteria()[i];
            addLayout(criteria.getCriteriaName(), criteria.getCriteriaStatus());
        }
    }

    /*
      Add criteria with status text-view to linear layout dynamically
      */
    private void addLayout(final String criteria, String status) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.row_inspection, mllInspections, false);
        final EditText edtCriteria = layout.findViewById(R.id.edt_criteria);
        final EditText edtStatus = layout.findViewById(R.id.edt_status);
        edtCriteria.setText(criteria);
        edtStatus.setText((status == null) ? "" : status);

        edtCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtStatus.getText().toString().equals("AT RISK") && mInspectionData != null) {
                    for (int i = 0; i < mInspectionData.length; i++) {
                        if (edtCategory.getText().toString().
                                equalsIgnoreCase(mInspectionData[i].getCategoryName())) {
                            for (int j = 0; j < mInspectionData[i].getCriteria().length; j++) {
                                if (mInspectionData[i].getCriteria()[j].getCriteriaName().
                                        equalsIgnoreCase(edtCriteria.getText().toString())) {
                                    RiskDetails riskDetails = mInspectionData[i].
                                            getCriteria()[j].getRiskDetails();
                                    selectedCriteriaIndex = j;

                                    RiskFragment riskFragment = RiskFragment.newInstance(InspectionFragment.this, riskDetails, mIsUpdate);
                                    new UIHelper().launchFragment(getActivity().getSupportFragmentManager(), R.id.container,
                                            riskFragment, FragmentTags.FRAGMENT_RISK, true, true);
                                    // The break ends only the inner criteria loop; the outer loop
                                    // goes on through the remaining categories.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });

        edtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsUpdate) {
                    //select index for selected status
                    for (int i = 0; i < mBbs.getListCategory()[selectedCategoryIndex].getCriteria().length; i++) {
                        if (criteria.equals(mBbs.getListCategory()[selectedCategoryIndex].getCriteria()[i].getCriteriaName()))
                            selectedCriteriaIndex = i;
                    }
                    showStatus(edtCriteria.getText().toString(), (EditText) view);
                }
            }
        });
        mllInspections.addView(layout);
    }

    /**
     * To show status alert dialog
     */
    private void showStatus(String title, final EditText editText) {
        // The dialog items come from the same array resource, so which indexes status directly.
        final String[] status = getActivity().getResources().getStringArray(R.array.status);
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setTitle("SELECT STATUS")
                .setItems(R.array.status, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setText(status[which]);

                        // The status is written into mBbs at the current indices, which the status
                        // click handler set just before the dialog opened.
                        mBbs.getListCategory()[selectedCategoryIndex].
                                getCriteria()[selectedCriteriaIndex].
                                setCriteriaStatus(status[which]);
                        // Item index 1 opens RiskFragment with null details for a new risk; the
                        // status has already been saved, so the row keeps it even if no details
                        // are captured.
                        if (which == 1) {
                            RiskFragment riskFragment = RiskFragment.newInstance(InspectionFragment.this, null, mIsUpdate);
                            new UIHelper().launchFragment(getActivity().getSupportFragmentManager(),
                                    R.id.container, riskFragment, FragmentTags.FRAGMENT_RISK, true, true);
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * To show list of categories
     */
    void showCategories(final EditText editText) {
        CharSequence[] categories = new CharSequence[mBbs.getListCategory().length];
        for (int i = 0; i < mBbs.getListCategory().length; i++) {
            categories[i] = mBbs.getListCategory()[i].getCategoryName();
        }

        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setTitle("SELECT CATEGORY")
                .setItems(categories, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedCategoryIndex = which;
                        editText.setText(mBbs.getListCategory()[selectedCategoryIndex].getCategoryName());
                        addCriteria();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Called back by RiskFragment; the details go to the criterion at the current static indices,
     * so those indices must still point to the row that opened RiskFragment.
     */
    @Override
    public void onRiskCaptured(RiskDetails riskDetails) {
        mBbs.getListCategory()[selectedCategoryIndex].
                getCriteria()[selectedCriteriaIndex].
                setRiskDetails(riskDetails);
    }
}
