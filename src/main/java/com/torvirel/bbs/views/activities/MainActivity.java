/*
 * Single activity whose container shows the dashboard first, with fragments replacing one another
 * inside it. Between onStart and onStop it is subscribed to the event bus and runs an upload
 * chain. It takes the first pending row, remembers its id in mUploadingId and posts the parsed
 * BBS. On a 200 answer it deletes that row and takes the next. The chain stops when no rows remain
 * or an answer is not 200, and starts again at the next onStart.
 */
package com.torvirel.bbs.views.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.constants.FragmentTags;
import com.torvirel.bbs.jobs.database.DatabaseHelper;
import com.torvirel.bbs.jobs.database.tables.BBSPendingObservation;
import com.torvirel.bbs.jobs.web.WebRequestProcessor;
import com.torvirel.bbs.jobs.web.events.AddPendingObservationEvent;
import com.torvirel.bbs.models.BBS;
import com.torvirel.bbs.views.fragments.DashboardFragment;

import io.realm.RealmResults;

import pax.bat.common.helper.UIHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts every screen in R.id.container, starting with the dashboard. While started, it uploads
 * the observations kept offline, one at a time.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Id of the row whose upload is in flight, or null when none is. Only this row is deleted on
     * success.
     */
    private String mUploadingId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores its own fragments, so the dashboard is
        // added only on a fresh start.
        if (savedInstanceState == null)
            new UIHelper().launchFragment(getSupportFragmentManager(), R.id.container,
                    new DashboardFragment(), FragmentTags.FRAGMENT_DASHBOARD, false, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before the upload starts, so its answer can reach pendingObservationResponse.
        BBSApp.getEventBus().register(this);
        uploadNextPendingObservation();
    }

    @Override
    protected void onStop() {
        BBSApp.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * A failed upload leaves the rest pending for the next start.
     */
    @Subscribe
    public void pendingObservationResponse(AddPendingObservationEvent addPendingObservationEvent) {
        if (addPendingObservationEvent.getStatusCode() == 200 && mUploadingId != null) {
            new DatabaseHelper().deletePendingObservation(mUploadingId);
            uploadNextPendingObservation();
        }
    }

    private void uploadNextPendingObservation() {
        RealmResults<BBSPendingObservation> pending = new DatabaseHelper().getPendingBbsObservations();
        // Row 0 of the pending results is taken each time, so a row left by a failed upload is
        // tried again at the next start.
        mUploadingId = pending.size() == 0 ? null : pending.get(0).getId();
        if (mUploadingId != null)
            new WebRequestProcessor().wsAddPendingObservation(new Gson().fromJson(pending.get(0).getBbs(), BBS.class));
    }
}
