/*
 * Lets the user describe one at-risk finding and, optionally, its correction, with a photo for
 * each, then hands the result back to the caller. onCreate reads the risk and the update flag from
 * the arguments. onCreateView fills the form and locks parts of it for an existing risk. onClick
 * starts camera captures, toggles the open state, shows the date picker and handles Done. Both
 * captures write to one image.jpg in external storage, and selectedStep tells onActivityResult
 * which photo came back so it can compress it, check its size and preview it. Done validates the
 * form, Base64-encodes any new photos into a RiskDetails, passes it to mListener and pops the back
 * stack.
 */
package com.torvirel.bbs.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Toast;

import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.helpers.DialogsHelper;
import com.torvirel.bbs.models.RiskDetails;

import java.io.File;

import pax.bat.common.helper.BitmapHelper;
import pax.bat.common.helper.DateTimeUtils;
import pax.bat.common.helper.PermissionsHelper;
import pax.bat.common.helper.UIHelper;

public class RiskFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult, where a grant starts the camera.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 111;
    /**
     * Request code for every camera capture started here; onActivityResult acts on no other code.
     */
    private static final int CAMERA_REQUEST = 1888;
    public static final String ARG_RISK = "Risk";
    private static final String ARG_IS_UPDATE = "isUpdate";
    /**
     * Static, so all instances share it. newInstance sets it, onDetach clears it, and onCreate
     * restores it from the target fragment when it is null.
     */
    static OnRiskCapturedListener mListener;
    /**
     * The risk being edited, or null for a new one. It is set in onCreate from the arguments and
     * used both to prefill the form and to keep the old images on Done. Static, so all instances
     * share it.
     */
    static RiskDetails mRiskDetails;
    /**
     * 0 means the next capture is the risk photo, 1 the correction photo. It is set on tap before
     * the camera starts and read in onActivityResult.
     */
    private static int selectedStep = 0;
    /**
     * Compressed files from the last accepted capture of each photo. Each stays null until a
     * capture under 20 MB arrives, and Done encodes only these files.
     */
    private File fileToUploadRisk = null;
    private File fileToUploadCorrected = null;
    private ImageView ivRisk;
    private ImageView ivCorrected;
    private CheckBox chkIsOpen;
    private EditText edtExpectedCompletion;
    private TextInputLayout tilExpectedCompletion;
    private EditText edtRiskComment;
    private EditText edtCorrectedComment;
    private LinearLayout llCorrection;
    /**
     * When true, the risk comment and risk photo are locked, and Done skips every check except the
     * one on the risk comment.
     */
    private boolean mIsUpdate;

    /**
     * The listener is kept in a static field, not in the arguments, and as the target fragment,
     * which the system restores with this one.
     */
    public static RiskFragment newInstance(OnRiskCapturedListener listener, RiskDetails riskDetails, boolean isUpdate) {
        RiskFragment fragment = new RiskFragment();
        mListener = listener;
        // The cast requires the listener to be a Fragment; any other implementation throws
        // ClassCastException here.
        fragment.setTargetFragment((Fragment) listener, 0);
        Bundle args = new Bundle();
        args.putSerializable(ARG_RISK, riskDetails);
        args.putBoolean(ARG_IS_UPDATE, isUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are always set by newInstance; the risk may be null, which means a new risk
        // with an empty form.
        mRiskDetails = (RiskDetails) getArguments().getSerializable(ARG_RISK);
        mIsUpdate = getArguments().getBoolean(ARG_IS_UPDATE);
        // Re-created by the system, after onDetach cleared the listener.
        if (mListener == null)
            mListener = (OnRiskCapturedListener) getTargetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_risk, container, false);

        initViews(view);

        // Prefilling happens only when an existing risk was passed in.
        if (mRiskDetails != null) {

            edtRiskComment.setText(mRiskDetails.getRiskComment());

            // Keeps at most the first 10 characters.
            if (mRiskDetails.getCompletionExpected() != null)
                edtExpectedCompletion.setText(mRiskDetails.getCompletionExpected().substring(0, Math.min(10, mRiskDetails.getCompletionExpected().length())));

            edtCorrectedComment.setText(mRiskDetails.getCorrectionComment());
            chkIsOpen.setChecked(mRiskDetails.isOpen());

            // An open risk shows the expected-completion field and hides the correction section. A
            // closed risk shows its correction but locks it: the comment is not focusable, the
            // correction photo and checkbox lose their click handling, and the checkbox is
            // disabled, so it cannot be reopened here.
            if (chkIsOpen.isChecked()) {
                tilExpectedCompletion.setVisibility(View.VISIBLE);
                llCorrection.setVisibility(View.GONE);
            } else {
                tilExpectedCompletion.setVisibility(View.GONE);
                llCorrection.setVisibility(View.VISIBLE);
                edtCorrectedComment.setFocusable(false);
                ivCorrected.setOnClickListener(null);
                chkIsOpen.setOnClickListener(null);
                chkIsOpen.setEnabled(false);
            }

            // Stored images load asynchronously, with the same stamp drawable passed for both
            // fallback arguments.
            new UIHelper().loadImageAsync(getContext(), mRiskDetails.getRiskImg(), ivRisk,
                    R.drawable.ic_stamp, R.drawable.ic_stamp);
            new UIHelper().loadImageAsync(getContext(), mRiskDetails.getCorrectionImg(), ivCorrected,
                    R.drawable.ic_stamp, R.drawable.ic_stamp);
        }

        // In update mode only the correction can change, so the risk comment and risk photo are
        // made read-only.
        if (mIsUpdate) {
            edtRiskComment.setFocusable(false);
            ivRisk.setClickable(false);
        }

        return view;
    }

    private void initViews(View view) {
        ivRisk = view.findViewById(R.id.iv_risk);
        ivCorrected = view.findViewById(R.id.iv_corrected);
        chkIsOpen = view.findViewById(R.id.chk_is_open);
        edtExpectedCompletion = view.findViewById(R.id.edt_expected_completion);
        tilExpectedCompletion = view.findViewById(R.id.til_expected_completion);
        edtRiskComment = view.findViewById(R.id.edt_before);
        edtCorrectedComment = view.findViewById(R.id.edt_after);
        llCorrection = view.findViewById(R.id.ll_correction);

        // All five views share onClick below, which dispatches on the view id.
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
                // Set before any permission check, so a capture started later from
                // onRequestPermissionsResult still goes to the risk photo.
                selectedStep = 0;

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Both photos use this same raw path; only selectedStep tells the result handler
                // which photo it is.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                // From API 23 (M) the output goes through a FileProvider URI; earlier versions use
                // a plain file URI. Without storage permission no capture starts here; one starts
                // only when onRequestPermissionsResult receives a grant.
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
                // Routes the coming result to the correction photo.
                selectedStep = 1;

                Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file1 = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");

                // As for the risk photo, no capture starts from API 23 without storage permission.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
                } else if (new PermissionsHelper().isStoragePermissionGranted(this, getActivity())) {
                    cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(getActivity(),
                                    "com.torvirel.bbs.provider", file1));
                } else {
                    break;
                }
                startActivityForResult(cameraIntent1, CAMERA_REQUEST);
                break;
            case R.id.chk_is_open:

                // Same visibility switch as the prefill in onCreateView; text already entered is
                // kept, not cleared.
                if (chkIsOpen.isChecked()) {
                    tilExpectedCompletion.setVisibility(View.VISIBLE);
                    llCorrection.setVisibility(View.GONE);
                } else {
                    tilExpectedCompletion.setVisibility(View.GONE);
                    llCorrection.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.edt_expected_completion:
                // The picker writes into the date field and receives the current time in
                // milliseconds and the time of the date seven days earlier.
                new DialogsHelper().showDatePicker(getActivity(), edtExpectedCompletion,
                        new DateTimeUtils().getCurrentTimeInMillis(),
                        new DateTimeUtils().getDateBeforeCurrent(7).getTime());
                break;
            case R.id.btn_risk_done:
                // Empty strings stand for "no new photo" in the checks and in the image fallback
                // further down.
                String encodedImageRisk = "";
                String encodedImageCorrected = "";
                // If reading fails, the exception is caught and the images not yet encoded stay
                // empty. A failure on the risk photo also skips the correction photo.
                try {
                    if (fileToUploadRisk != null) {
                        byte[] fileBytesRisk = new BitmapHelper().fullyReadFileToBytes(fileToUploadRisk);
                        encodedImageRisk = Base64.encodeToString(fileBytesRisk, Base64.NO_WRAP);
                    }

                    if (fileToUploadCorrected != null) {
                        byte[] fileBytesCorrected = new BitmapHelper().fullyReadFileToBytes(fileToUploadCorrected);
                        encodedImageCorrected = Base64.encodeToString(fileBytesCorrected, Base64.NO_WRAP);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                // The risk comment is required in both modes.
                if (TextUtils.isEmpty(edtRiskComment.getText().toString())) {
                    new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Risk comment is mandatory.").show();
                    break;
                }
                // Only a new risk gets further checks. An open one needs an expected completion
                // date; a closed one needs a correction comment and a correction photo taken in
                // this session. Example: a new closed risk with a comment but no captured photo
                // stops at the correction-image toast.
                if (!mIsUpdate) {
                    if (chkIsOpen.isChecked()) {
                        if (TextUtils.isEmpty(edtExpectedCompletion.getText().toString())) {
                            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium),
                                    "Expected completion date is mandatory.").show();
                            break;
                        }
                    } else if (TextUtils.isEmpty(edtCorrectedComment.getText().toString())) {
                        new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Correction comment is mandatory.").show();
                        break;
                    } else if (encodedImageCorrected.equals("")) {
                        new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), "Correction Image is mandatory.").show();
                        break;
                    }
                }
                // A new object is built from the form; the completion date is copied only while
                // the risk is open.
                RiskDetails riskDetails = new RiskDetails();
                riskDetails.setRiskComment(edtRiskComment.getText().toString());
                riskDetails.setCorrectionComment(edtCorrectedComment.getText().toString());
                riskDetails.setOpen(chkIsOpen.isChecked());
                if (chkIsOpen.isChecked())
                    riskDetails.setCompletionExpected(edtExpectedCompletion.getText().toString());
                riskDetails.setOpen(chkIsOpen.isChecked());
                // Without a new photo, an edited risk keeps the one it had.
                riskDetails.setRiskImg(fileToUploadRisk == null && mRiskDetails != null ? mRiskDetails.getRiskImg() : encodedImageRisk);
                // Same fallback as the line above, for the correction photo.
                riskDetails.setCorrectionImg(fileToUploadCorrected == null && mRiskDetails != null ? mRiskDetails.getCorrectionImg() : encodedImageCorrected);
                // The listener set by newInstance, or by onCreate when the system re-created this
                // fragment.
                mListener.onRiskCaptured(riskDetails);
                new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium),
                        "Risk Details captured successfully.").show();
                // Closes this screen and returns to whatever launched it.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // selectedStep, set when the photo was tapped, decides which file and preview
                    // this result updates. A cancelled capture changes nothing.
                    if (selectedStep == 0) {

                        fileToUploadRisk = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");

                        // compressImage reads the raw capture at the shared path and returns the
                        // path of its output; that output is what gets size-checked and later
                        // encoded.
                        String filename = new BitmapHelper().compressImage(getActivity(), Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                        fileToUploadRisk = new File(filename);
                        // Bytes to megabytes, e.g. 5,242,880 bytes gives 5.0. Under 20 the preview
                        // is shown; otherwise it is hidden, dropped and an error shown.
                        float file_size = (fileToUploadRisk.length() / 1024f) / 1024f;
                        if (file_size < 20) {
                            ivRisk.setVisibility(View.VISIBLE);
                            ivRisk.setImageBitmap(new BitmapHelper().grabImage(fileToUploadRisk.getAbsolutePath()));
                        } else {
                            ivRisk.setVisibility(View.GONE);
                            ivRisk.setImageResource(0);
                            fileToUploadRisk = null;
                            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), getString(R.string.err_file_size)).show();
                        }
                    } else {
                        // Same steps as the risk branch, with the same 20 MB limit, for the
                        // correction photo and its preview.
                        fileToUploadCorrected = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");

                        String filename = new BitmapHelper().compressImage(getActivity(), Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                        fileToUploadCorrected = new File(filename);
                        float file_size = (fileToUploadCorrected.length() / 1024f) / 1024f;
                        if (file_size < 20) {
                            ivCorrected.setVisibility(View.VISIBLE);
                            ivCorrected.setImageBitmap(new BitmapHelper().grabImage(fileToUploadCorrected.getAbsolutePath()));
                        } else {
                            ivCorrected.setVisibility(View.GONE);
                            ivCorrected.setImageResource(0);
                            fileToUploadCorrected = null;
                            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium), getString(R.string.err_file_size)).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a fragment created without newInstance takes its listener from its target
        // fragment in onCreate.
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both codes start the same capture when granted, always through a FileProvider URI, since
        // runtime permission results arrive only from API 23. Only code 1 shows a message when the
        // request is denied.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(getActivity(), "com.torvirel.bbs.provider", file));
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
                break;
            }

            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(getActivity(), "com.torvirel.bbs.provider", file));
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    Toast.makeText(getActivity(), "Please allow the requested permission to capture the risk image",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Implemented by the launching fragment, which must itself be a Fragment because newInstance
     * casts it. It receives the built RiskDetails only after Done passes validation.
     */
    public interface OnRiskCapturedListener {
        void onRiskCaptured(RiskDetails riskDetails);
    }
}
