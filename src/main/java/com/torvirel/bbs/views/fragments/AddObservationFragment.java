/*
 * Collects the details of one observation (machine stage, department, observee, start and end date
 * and time) and works out the minutes between start and end. A new screen starts with today's
 * date, and each date or time field unlocks the next one in turn. An existing observation fills
 * the fields; in update mode most of them are locked. The Next button checks the required fields,
 * builds an Observation from them and opens RisksFragment in update mode, or InspectionFragment
 * otherwise. The signed-in user's data, read from preferences as JSON, supplies the business unit,
 * the departments, the observer and the reporting manager.
 */
package com.torvirel.bbs.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.constants.FragmentTags;
import com.torvirel.bbs.jobs.helpers.DialogsHelper;
import com.torvirel.bbs.models.AuthData;
import com.torvirel.bbs.models.Category;
import com.torvirel.bbs.models.Department;
import com.torvirel.bbs.models.Observation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pax.bat.common.helper.DateTimeUtils;
import pax.bat.common.helper.UIHelper;

import static com.torvirel.bbs.jobs.constants.PreferenceConstants.AUTH_DATA;

/**
 * Display the Add Observations views.
 *
 * @see Fragment
 */
public class AddObservationFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_OBSERVATION = "observation";
    private static final String ARG_INSPECTION = "inspection";
    private static final String ARG_IS_UPDATE = "isUpdate";

    /**
     * Observation handed in, or null for a new one; its presence decides whether the fields are
     * prefilled and whether getObservation keeps its id.
     */
    private Observation mObservation;
    /**
     * Passed unchanged to whichever fragment the Next button opens.
     */
    private Category[] mInspectionData;
    private boolean mIsUpdate;
    /**
     * Set in onCreateView and read later by getObservation and showDepartments, so neither may run
     * before the view exists.
     */
    private AuthData mAuthData;
    /**
     * Department id for the department shown in edtDept; it comes from the given observation or
     * from the item picked in the department dialog.
     */
    private int deptId;

    private EditText edtMachineStage, edtStartDate, edtStartTime, edtEndDate, edtEndTime, edtObservee, edtTimeWorked, edtDept;

    public AddObservationFragment() {
    }

    /**
     * When observation is null no arguments are set at all, so the fragment also gets no
     * inspection data and mIsUpdate keeps its false default.
     */
    public static AddObservationFragment newInstance(Observation observation, Category[] inspectionData, boolean isUpdate) {
        AddObservationFragment fragment = new AddObservationFragment();
        if (null != observation) {
            Bundle args = new Bundle();
            args.putSerializable(ARG_OBSERVATION, observation);
            args.putSerializable(ARG_INSPECTION, inspectionData);
            args.putBoolean(ARG_IS_UPDATE, isUpdate);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when newInstance was given no observation; the fields then keep their
        // defaults.
        if (getArguments() != null) {
            mObservation = (Observation) getArguments().getSerializable(ARG_OBSERVATION);
            mInspectionData = (Category[]) getArguments().getSerializable(ARG_INSPECTION);
            mIsUpdate = getArguments().getBoolean(ARG_IS_UPDATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_observation, container, false);
        initView(view);

        mAuthData = new Gson().fromJson(BBSApp.getPrefHelperInstance().getString(AUTH_DATA, ""), AuthData.class);

        // Shows the name of the user's business unit, the same unit whose departments
        // showDepartments lists.
        TextView tvPU = view.findViewById(R.id.tv_pu);
        tvPU.setText(mAuthData.getUserBU().getBUName());

        // initView has already attached the text watchers, so each setText below fires them. The
        // order start date, start time, end date, end time matters: a watcher clears later fields
        // whenever it sees non-empty text, so a different order would blank values already set.
        if (null != mObservation) {
            edtMachineStage.setText(mObservation.getMachineStage());
            // Keeps the first ten characters, the yyyy-MM-dd part, so a stored value with a time
            // suffix shows only its date. Values shorter than ten characters throw; a missing date
            // leaves its field empty.
            if (mObservation.getStartDate() != null)
                edtStartDate.setText(mObservation.getStartDate().substring(0, 10));
            edtStartTime.setText(mObservation.getStartTime());
            if (mObservation.getEndDate() != null)
                edtEndDate.setText(mObservation.getEndDate().substring(0, 10));
            edtEndTime.setText(mObservation.getEndTime());
            edtDept.setText(mObservation.getDepartment());
            deptId = mObservation.getDepartmentId();
            edtObservee.setText(mObservation.getObservee());

            // Joins each date and time with a space to match the pattern handed to
            // dateDifferenceInTime; the result replaces whatever the end-time watcher wrote and
            // gets a " mins" suffix.
            String startDate = edtStartDate.getText().toString() + " " + edtStartTime.getText().toString();
            String endDate = edtEndDate.getText().toString() + " " + edtEndTime.getText().toString();
            edtTimeWorked.setText(new DateTimeUtils().dateDifferenceInTime(startDate, endDate, "yyyy-MM-dd hh:mm") + " mins");
        } else {
            // A new observation starts on today's date; through the start-date watcher this also
            // enables the start-time field.
            edtStartDate.setText(new DateTimeUtils().getCurrentDate("yyyy-MM-dd"));
        }

        // In update mode the text fields are locked here, while onClick and the department
        // listener ignore taps on the date, time and department fields.
        if (mIsUpdate) {
            edtMachineStage.setFocusable(false);
            edtObservee.setFocusable(false);
            edtTimeWorked.setFocusable(false);
        }

        return view;
    }

    /**
     * View initialization
     *
     * @param view <code>View</code>
     */
    private void initView(View view) {
        edtMachineStage = view.findViewById(R.id.edt_stage);

        edtDept = view.findViewById(R.id.edt_cell);
        edtDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside update mode a tap opens the department list, which is the only way a new
                // observation gets a department name and deptId.
                if (!mIsUpdate)
                    showDepartments(edtDept);
            }
        });


        edtStartDate = view.findViewById(R.id.edt_start_date);
        edtStartTime = view.findViewById(R.id.edt_start_time);

        edtEndDate = view.findViewById(R.id.edt_end_date);
        edtEndTime = view.findViewById(R.id.edt_end_time);

        EditText edtObserver = view.findViewById(R.id.edt_observer);
        EditText edtReportTo = view.findViewById(R.id.edt_report_to);
        edtObservee = view.findViewById(R.id.edt_observee);
        edtTimeWorked = view.findViewById(R.id.edt_time_worked);
        // "0" marks that no duration is known yet; the watchers reset it to "0" whenever an
        // earlier field changes.
        edtTimeWorked.setText("0");

        // Get data from the prefs
        String strAuthData = BBSApp.getPrefHelperInstance().getString(AUTH_DATA, "");
        // With no stored auth data the observer and report-to fields stay empty.
        if (!strAuthData.equals("")) {
            AuthData authData = new Gson().fromJson(strAuthData, AuthData.class);
            edtObserver.setText(authData.getUserName());
            edtReportTo.setText(authData.getManager().getUserName());
        }


        // The four watchers form a chain, start date, start time, end date, end time: a change in
        // one field enables the next and clears what depends on it, and only the last one computes
        // the duration.
        edtStartDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing a field programmatically does not cascade
                // further.
                if (!s.toString().equals("")) {
                    if (!edtStartDate.equals(""))
                        edtStartTime.setEnabled(true);

                    // A new start date clears the end date and the duration, since they were
                    // chosen against the old start.
                    edtEndDate.setText("");
                    edtTimeWorked.setText("0");
                }
            }
        });

        edtStartTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (!edtStartTime.equals(""))
                        edtEndDate.setEnabled(true);

                    // A new start time clears the end time, and with it the duration, forcing the
                    // end to be picked again.
                    edtEndTime.setText("");
                    edtTimeWorked.setText("0");
                }
            }
        });

        edtEndDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (!edtEndDate.equals(""))
                        edtEndTime.setEnabled(true);

                    // Changing the end date clears the end time so the duration is recomputed only
                    // once a new end time is chosen.
                    edtEndTime.setText("");
                    edtTimeWorked.setText("0");
                }
            }
        });

        edtEndTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    // Both moments are built as "date time" strings, the date from the date picker
                    // and the time from the time picker, before being compared.
                    String startDate = edtStartDate.getText().toString() + " " + edtStartTime.getText().toString();
                    String endDate = edtEndDate.getText().toString() + " " + edtEndTime.getText().toString();

                    // When compareDates returns true the end time is rejected: a message is shown,
                    // the end time is cleared and the duration goes back to "0".
                    if (new DateTimeUtils().compareDates(startDate, endDate, "yyyy-MM-dd hh:mm aa")) {
                        Snackbar.make(edtStartDate, "Please select larger time than Start time.", Snackbar.LENGTH_LONG).show();
                        edtEndTime.setText("");
                        edtTimeWorked.setText("0");
                    } else {
                        // Stores the bare difference; for a new observation the Next button parses
                        // this text with Integer.parseInt as a count of minutes.
                        edtTimeWorked.setText("" + new DateTimeUtils().dateDifferenceInTime(startDate, endDate, "yyyy-MM-dd hh:mm aa"));
                    }
                }
            }
        });

        // All four date and time fields open pickers through onClick instead of the keyboard.
        edtStartDate.setOnClickListener(this);
        edtStartTime.setOnClickListener(this);
        edtEndDate.setOnClickListener(this);
        edtEndTime.setOnClickListener(this);

        view.findViewById(R.id.btn_bbs_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_start_date:
                // Each picker writes its choice into the given EditText, which in turn fires that
                // field's watcher.
                if (!mIsUpdate)
                    new DialogsHelper().showDatePicker(getActivity(), edtStartDate, new DateTimeUtils().getDateBeforeCurrent(-4).getTime(), new DateTimeUtils().getCurrentTimeInMillis());
                break;
            case R.id.edt_start_time:
                if (!mIsUpdate)
                    new DialogsHelper().showTimePicker(getActivity(), edtStartTime);
                break;
            case R.id.edt_end_date:
                if (!mIsUpdate)
                    new DialogsHelper().showDatePicker(getActivity(), edtEndDate, new DateTimeUtils().getDateBeforeCurrent(-2).getTime(), new DateTimeUtils().getCurrentTimeInMillis());
                break;
            case R.id.edt_end_time:
                if (!mIsUpdate)
                    new DialogsHelper().showTimePicker(getActivity(), edtEndTime);
                break;
            case R.id.btn_bbs_next:
                // A true result means at least one required field is empty, so an error snackbar
                // is shown and no screen opens.
                if (isObservationValidated()) {
                    new UIHelper().createSnackbar(edtMachineStage, getResources().
                            getDimension(R.dimen.text_size_medium), getResources().
                            getString(R.string.err_all_empty)).show();
                } else {

                    // An update skips the inspection step and goes straight to the risks screen
                    // with the fields as they stand.
                    if (mIsUpdate) {
                        // Pass observation details as a serializable object
                        RisksFragment risksFragment = RisksFragment.newInstance(getObservation(), mInspectionData);
                        new UIHelper().launchFragment(getActivity().getSupportFragmentManager()
                                , R.id.container, risksFragment, FragmentTags.FRAGMENT_RISKS, true, true);
                    } else {
                        // For a new observation the end is derived, not taken from the end fields.
                        // It is start time plus minutes worked, kept on the start date, in the
                        // picker's hh:mm aa form. For example, 10:30 AM plus 90 gives 12:00 PM, and
                        // 11:30 PM plus 60 gives 12:30 AM on the same date.
                        Observation observation = getObservation();
                        // Calculate end time.
                        try {
                            SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
                            Date d = df.parse(edtStartTime.getText().toString());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            cal.add(Calendar.MINUTE, Integer.parseInt(edtTimeWorked.getText().toString()));
                            String newTime = df.format(cal.getTime());

                            // The derived end always shares the start date, so a duration crossing
                            // midnight still keeps the start date.
                            observation.setEndDate(observation.getStartDate());
                            observation.setEndTime(newTime);
                        } catch (final ParseException e) {
                            e.getMessage();
                            // If the start time does not parse as hh:mm aa, the click ends here and
                            // no screen is opened.
                            break;
                        }
                        // Pass observation details as a serializable object
                        InspectionFragment inspectionFragment = InspectionFragment.newInstance(observation, mInspectionData, mIsUpdate);
                        new UIHelper().launchFragment(getActivity().getSupportFragmentManager()
                                , R.id.container, inspectionFragment, "Observations", true, true);
                    }
                }
                break;
        }
    }

    /**
     * Check the required views for missing values
     *
     * @return <code>True</code>, if any required field is empty,
     * <code>False</code>, otherwise.
     */
    private boolean isObservationValidated() {
        // The end date and end time are not required here: for a new observation onClick derives
        // the end from the start time and duration.
        return TextUtils.isEmpty(edtObservee.getText().toString())
                || TextUtils.isEmpty(edtMachineStage.getText().toString())
                || TextUtils.isEmpty(edtDept.getText().toString())
                || TextUtils.isEmpty(edtStartDate.getText().toString())
                || TextUtils.isEmpty(edtStartTime.getText().toString())
                || TextUtils.isEmpty(edtTimeWorked.getText().toString());
    }

    /**
     * Get all the views data into Observation object
     *
     * @return <code>Observation</code>
     */
    private Observation getObservation() {
        // Builds a fresh Observation each call; only the id is carried over from the given
        // observation, all other values come from the current field text.
        Observation observation = new Observation();

        if (null != mObservation)
            observation.setId(mObservation.getId());

        observation.setStartDate(edtStartDate.getText().toString());
        observation.setStartTime(edtStartTime.getText().toString());
        observation.setEndDate(edtEndDate.getText().toString());
        observation.setEndTime(edtEndTime.getText().toString());
        observation.setMachineStage(edtMachineStage.getText().toString());
        observation.setDepartment(edtDept.getText().toString());
        observation.setObservee(edtObservee.getText().toString());
        // deptId is the given observation's, or the one picked in the department dialog.
        observation.setDepartmentId(deptId);
        // The observer id is the signed-in user's and the observee id is taken from that user's
        // manager, not from the observee field.
        observation.setObserverId(mAuthData.getUserID());
        observation.setObserveeId(mAuthData.getManager().getUserID());

        return observation;
    }

    /**
     * To show the department
     *
     * @param editText <code>EditText</code>
     */
    void showDepartments(final EditText editText){
        // Without a business unit the list cannot be built and a snackbar says no department is
        // mapped.
        if (mAuthData.getUserBU() != null){
            final Department[] deptList = mAuthData.getUserBU().getListDepartments();

            // The names array is filled in the same order as deptList, so the index the dialog
            // returns picks the matching Department.
            CharSequence departments[] = new CharSequence[deptList.length];
            for (int i=0; i < deptList.length; i++){
                departments[i] = deptList[i].getDeptName();
            }

            ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            builder.setTitle("SELECT CELL/DEPT")
                    .setItems(departments, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    editText.setText(deptList[which].getDeptName());
                    // Keeps the id in step with the shown name so getObservation sends the
                    // department the user chose.
                    deptId = deptList[which].getDeptId();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else
            new UIHelper().createSnackbar(editText, getResources().
                    getDimension(R.dimen.text_size_medium), "No any department mapped!").show();
    }
}
