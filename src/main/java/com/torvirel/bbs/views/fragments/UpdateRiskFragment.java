/*
 * Shows an existing risk record for editing, lets the user photograph a correction, checks the
 * form, sends the update to the server and returns to the dashboard when a reply arrives. The
 * record comes in through the fragment arguments, is read in onCreate into a static field and
 * fills the form in onCreateView. Its ID is copied into the new RiskDetails that onClick builds
 * for WebRequestProcessor. Both camera captures write to one shared file path, and the static
 * selectedStep tells onActivityResult which slot, risk or correction, to fill. Replies come back
 * as UpdateRiskEvent or NetworkErrorEvent on the app's Otto bus.
 */
package com.torvirel.bbs.views.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.constants.FragmentTags;
import com.torvirel.bbs.jobs.helpers.DialogsHelper;
import com.torvirel.bbs.jobs.web.WebRequestProcessor;
import com.torvirel.bbs.jobs.web.events.NetworkErrorEvent;
import com.torvirel.bbs.jobs.web.events.UpdateRiskEvent;
import com.torvirel.bbs.models.RiskDetails;
import com.squareup.otto.Subscribe;

import java.io.File;

import pax.bat.common.helper.BitmapHelper;
import pax.bat.common.helper.DateTimeUtils;
import pax.bat.common.helper.PermissionsHelper;
import pax.bat.common.helper.UIHelper;

public class UpdateRiskFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared by every instance because it is static; each onCreate overwrites it with that
     * instance's argument, and onCreateView and the Done handler read it.
     */
    static RiskDetails mRiskDetails;
    private static final String ARG_IS_UPDATE = "isUpdate";
    public static final String ARG_RISK = "Risk";
    /**
     * Request code passed to startActivityForResult for both photos and matched in
     * onActivityResult; which photo was taken comes from selectedStep, not from this code.
     */
    private static final int CAMERA_REQUEST = 1888;
    private ImageView ivRisk, ivCorrected;
    private CheckBox chkIsOpen;
    private EditText edtExpectedCompletion, edtRiskComment,edtCorrectedComment;
    private TextInputLayout tilExpectedCompletion;
    private LinearLayout llCorrection;
    private ProgressDialog progressDialog;
    /**
     * Compressed photo files; null until a capture is accepted, and set back to null when the
     * compressed file is 20 MB or more.
     */
    private File fileToUploadRisk = null;
    private File fileToUploadCorrected = null;
    /**
     * A reply that came while this fragment was stopped, handled when it starts again.
     */
    private Object mMissedReply;

    /**
     * Stores the record as a Serializable under ARG_RISK so that onCreate can read it back,
     * including when the system recreates the fragment from its arguments.
     */
    public static UpdateRiskFragment newInstance(RiskDetails riskDetails) {
        UpdateRiskFragment fragment = new UpdateRiskFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RISK, riskDetails);
        fragment.setArguments(args);
        return fragment;
    }
    @Subscribe
    public void updateRiskResponse(UpdateRiskEvent updateRiskEvent) {
        // Once state is saved, the fragment transactions below would throw, so the reply is parked
        // instead; only the last parked reply is kept, because a second one overwrites it.
        if (isStateSaved()) {
            mMissedReply = updateRiskEvent;
            return;
        }
        // The dialog is dismissed only when it is showing, so a reply that arrives with no dialog
        // up does nothing here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Any text other than success, in any letter case, counts as failure: "SUCCESS" clears the
        // fragments and opens the dashboard, while "error" only shows a toast and leaves the form
        // in place.
        if (updateRiskEvent.getResponse().equalsIgnoreCase("success")) {
            UIHelper uiHelper = new UIHelper();
            // Removing every fragment before launching leaves the dashboard alone in the
            // container.
            uiHelper.removeAllFragments(getFragmentManager());
            DashboardFragment dashboardFragment = new DashboardFragment();
            uiHelper.launchFragment(getFragmentManager(), R.id.container, dashboardFragment, FragmentTags.FRAGMENT_DASHBOARD, false, true);

        } else {
            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Failure.").show();
        }
    }

    @Subscribe
    public void networkErrorResponse(NetworkErrorEvent networkErrorEvent) {
        if (isStateSaved()) {
            mMissedReply = networkErrorEvent;
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A network error takes the same route back to the dashboard as a success, so the unsent
        // edits are dropped; only the toast text differs.
        UIHelper uiHelper = new UIHelper();
        uiHelper.removeAllFragments(getFragmentManager());
        DashboardFragment dashboardFragment = new DashboardFragment();
        uiHelper.launchFragment(getFragmentManager(), R.id.container, dashboardFragment, FragmentTags.FRAGMENT_DASHBOARD, false, true);
        new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Network not available!").show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onCreate to onDestroy; a reply that came while stopped is handled now.
        if (mMissedReply instanceof UpdateRiskEvent)
            updateRiskResponse((UpdateRiskEvent) mMissedReply);
        else if (mMissedReply instanceof NetworkErrorEvent)
            networkErrorResponse((NetworkErrorEvent) mMissedReply);
        // Cleared after the replay so that a later start does not handle the same reply twice.
        mMissedReply = null;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no bus event reaches a fragment that is
        // being torn down.
        BBSApp.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please wait");
        // Not cancelable, so the back key does not close it; it goes away only in one of the two
        // reply handlers.
        progressDialog.setCancelable(false);
        mRiskDetails = (RiskDetails) getArguments().getSerializable(ARG_RISK);
        // Registered here rather than in onStart, so replies also arrive while the fragment is
        // stopped; the handlers park those instead of acting on them.
        BBSApp.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_risk, container, false);
        initViews(view);
        if(mRiskDetails!=null){
            edtRiskComment.setText(mRiskDetails.getRiskComment());
            // The date is copied only when present; Math.min keeps substring in range, so a
            // 19-character timestamp keeps its first 10 characters and a 7-character one is kept
            // whole.
            if(mRiskDetails.getCompletionExpected()!=null) {
                // Keeps at most the first ten characters.
                edtExpectedCompletion.setText(mRiskDetails.getCompletionExpected().substring(0, Math.min(10, mRiskDetails.getCompletionExpected().length())));
            }
            edtCorrectedComment.setText(mRiskDetails.getCorrectionComment());
            chkIsOpen.setChecked(mRiskDetails.isOpen());
            // The stored open flag decides which block shows: an open risk shows the expected
            // completion field, a closed one shows the correction block.
            if(chkIsOpen.isChecked()){
                tilExpectedCompletion.setVisibility(View.VISIBLE);
                llCorrection.setVisibility(View.GONE);
            }else{
                // A closed risk is shown read-only
                tilExpectedCompletion.setVisibility(View.GONE);
                llCorrection.setVisibility(View.VISIBLE);
                edtCorrectedComment.setFocusable(false);
                // Clearing these listeners and disabling the checkbox stops a closed risk from
                // being reopened or given a new correction photo.
                ivCorrected.setOnClickListener(null);
                chkIsOpen.setOnClickListener(null);
                chkIsOpen.setEnabled(false);
            }
            // Both images load from the record's stored values, with ic_stamp passed for both
            // fallback drawables.
            new UIHelper().loadImageAsync(getContext(),mRiskDetails.getRiskImg(),ivRisk,R.drawable.ic_stamp,R.drawable.ic_stamp);
            new UIHelper().loadImageAsync(getContext(),mRiskDetails.getCorrectionImg(),ivCorrected,R.drawable.ic_stamp,R.drawable.ic_stamp);
        }
        // Applied to every record, open or closed, so the risk comment and risk photo are not
        // edited from this screen; only the correction side and the date can change.
        edtRiskComment.setFocusable(false);
        // This runs after initViews, whose setOnClickListener marks the view clickable, so this
        // later call is what leaves the risk photo not clickable.
        ivRisk.setClickable(false);
        return view;
    }

    /**
     * Makes this fragment the click listener for both photos, the checkbox, the date field and the
     * Done button; onClick tells them apart by view ID.
     */
    private void initViews(View view) {
        ivRisk = view.findViewById(R.id.iv_risk);
        ivCorrected = view.findViewById(R.id.iv_corrected);
        chkIsOpen = view.findViewById(R.id.chk_is_open);
        edtExpectedCompletion = view.findViewById(R.id.edt_expected_completion);
        tilExpectedCompletion = view.findViewById(R.id.til_expected_completion);
        edtRiskComment=view.findViewById(R.id.edt_before);
        edtCorrectedComment=view.findViewById(R.id.edt_after);
        llCorrection=view.findViewById(R.id.ll_correction);
        ivRisk.setOnClickListener(this);
        ivCorrected.setOnClickListener(this);
        chkIsOpen.setOnClickListener(this);
        edtExpectedCompletion.setOnClickListener(this);
        view.findViewById(R.id.btn_risk_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_risk:
                // Marks the risk slot before the camera starts; onActivityResult reads it to
                // decide which file field receives the shared image.jpg.
                selectedStep = 0;
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                // From API 23 the output URI is a content URI from the FileProvider authority, and
                // the capture starts only if the storage permission check passes; older versions
                // pass a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (new PermissionsHelper().isStoragePermissionGranted(this, getActivity())) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getActivity(),
                                        "com.torvirel.bbs.provider", file));
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
                break;
            case R.id.iv_corrected:
                // Same flow as the risk photo, but marks the correction slot.
                selectedStep = 1;
                Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file1 = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                // As for the risk photo, no capture starts from API 23 without storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (new PermissionsHelper().isStoragePermissionGranted(this, getActivity())) {
                        cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getActivity(),
                                        "com.torvirel.bbs.provider", file1));
                        startActivityForResult(cameraIntent1, CAMERA_REQUEST);
                    }
                } else {
                    cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
                    startActivityForResult(cameraIntent1, CAMERA_REQUEST);
                }
                break;
            case R.id.chk_is_open:
                // Reads the state after the click has toggled it, and swaps the same two blocks
                // that onCreateView sets for the stored record.
                if (chkIsOpen.isChecked()) {
                    tilExpectedCompletion.setVisibility(View.VISIBLE);
                    llCorrection.setVisibility(View.GONE);
                } else {
                    tilExpectedCompletion.setVisibility(View.GONE);
                    llCorrection.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.edt_expected_completion:
                // Opens a date picker that writes into the date field, passing values from the
                // current time and from seven days earlier.
                new DialogsHelper().showDatePicker(getActivity(), edtExpectedCompletion, new DateTimeUtils().getCurrentTimeInMillis(), new DateTimeUtils().getDateBeforeCurrent(7).getTime());
                break;
            case R.id.btn_risk_done:
                // Declared outside the try so it stays empty when reading or encoding fails, which
                // then makes a closed risk fail the image check below.
                String correctionImgString = "";
                try {
                    // Each photo is read whole and Base64-encoded as one line with NO_WRAP; a null
                    // file yields an empty string.
                    String riskImgString = (fileToUploadRisk != null) ? Base64.encodeToString(new BitmapHelper().fullyReadFileToBytes(fileToUploadRisk), Base64.NO_WRAP) : "";
                    correctionImgString = (fileToUploadCorrected != null) ?
                            Base64.encodeToString(new BitmapHelper().fullyReadFileToBytes(fileToUploadCorrected), Base64.NO_WRAP) : "";
                } catch (Exception e) {
                    e.getMessage();
                }
                // Checks run in order and stop at the first failure: the risk comment first, then
                // only the date for an open risk, or the correction comment and then the
                // correction image for a closed risk. A closed risk with a comment but no photo
                // stops at the image check.
                if (TextUtils.isEmpty(edtRiskComment.getText().toString())) {
                    new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Risk comment is mandatory.").show();
                    return;
                }
                else if(chkIsOpen.isChecked()){
                    if(TextUtils.isEmpty(edtExpectedCompletion.getText().toString())) {
                        new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Expected completion date is mandatory.").show();
                        return;
                    }
                }
                else if(TextUtils.isEmpty(edtCorrectedComment.getText().toString())) {
                    new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Correction comment is mandatory.").show();
                    return;
                }
                else if (correctionImgString.equals("")) {
                    new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Correction Image is mandatory.").show();
                    return;
                }
                // Builds a fresh record holding only the fields the update sends; the expected
                // date is set only for an open risk, and the ID comes from the stored record.
                RiskDetails riskDetails = new RiskDetails();
                riskDetails.setCorrectionComment(edtCorrectedComment.getText().toString());
                riskDetails.setOpen(chkIsOpen.isChecked());
                if(chkIsOpen.isChecked()) {
                    riskDetails.setCompletionExpected(edtExpectedCompletion.getText().toString());
                }
                riskDetails.setOpen(chkIsOpen.isChecked());
                riskDetails.setCorrectionImg(correctionImgString);
                riskDetails.setRiskID(mRiskDetails.getRiskID());
                // Shown before sending; one of the two bus handlers dismisses it when the reply
                // arrives.
                progressDialog.show();
                new WebRequestProcessor().wsUpdateRisk(riskDetails);
        }
    }

    /**
     * A value of 0 means the risk photo and 1 the correction photo. Because it is static, it is
     * shared across instances and outlives the instance that started the camera, for as long as
     * the process lives.
     */
    private static int selectedStep = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_REQUEST:
                // A cancelled or failed capture changes nothing, so any photo accepted earlier
                // stays.
                if (resultCode == Activity.RESULT_OK) {
                    if (selectedStep == 0) {
                        fileToUploadRisk = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                        // The camera output is compressed, and the returned path replaces the
                        // file, so the size check and the upload both use the compressed copy.
                        String imgPath = new BitmapHelper().compressImage(getActivity(), Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                        fileToUploadRisk = new File(imgPath);
                        // Converts bytes to megabytes: 5,242,880 bytes gives 5.0 and is shown,
                        // while 20,971,520 bytes gives exactly 20.0 and the photo is dropped.
                        float fileSize = fileToUploadRisk.length() / 1024.0F / 1024.0F;
                        if (fileSize < 20) {
                            ivRisk.setVisibility(View.VISIBLE);
                            ivRisk.setImageBitmap(new BitmapHelper().grabImage(fileToUploadRisk.getAbsolutePath()));
                        } else {
                            // An oversized image is hidden, reported and dropped.
                            ivRisk.setVisibility(View.GONE);
                            ivRisk.setImageResource(0);
                            fileToUploadRisk = null;
                            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium),
                                    getString(R.string.err_file_size)).show();
                        }
                    } else {
                        // Same steps as the risk branch, filling the correction slot that the Done
                        // check requires for a closed risk.
                        fileToUploadCorrected = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                        String imgPath = new BitmapHelper().compressImage(getActivity(), Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                        fileToUploadCorrected = new File(imgPath);
                        float fileSize = fileToUploadCorrected.length() / 1024.0F / 1024.0F;
                        if (fileSize < 20) {
                            ivCorrected.setVisibility(View.VISIBLE);
                            ivCorrected.setImageBitmap(new BitmapHelper().grabImage(fileToUploadCorrected.getAbsolutePath()));
                        } else {
                            ivCorrected.setVisibility(View.GONE);
                            ivCorrected.setImageResource(0);
                            fileToUploadCorrected = null;
                            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium),
                                    getString(R.string.err_file_size)).show();
                        }
                    }
                }
                break;
        }
    }
}
