/*
 * Loads the saved observations and shows them, sorted by start date, in a RecyclerView; tapping a
 * row opens that observation for editing. When the view is created, setObservations reads every
 * stored BBSObservation row and parses its JSON into a BBS. It fills in the risk and correction
 * counts and the observer and observee ids, and collects the results in mBBSList. setAdapter hands
 * that same list to the adapter, and onClick looks up the tapped position in it, so the list order
 * is also the row order.
 */
package com.torvirel.bbs.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.constants.FragmentTags;
import com.torvirel.bbs.jobs.database.DatabaseHelper;
import com.torvirel.bbs.jobs.database.tables.BBSObservation;
import com.torvirel.bbs.jobs.helpers.BBSHelper;
import com.torvirel.bbs.models.AuthData;
import com.torvirel.bbs.models.BBS;
import com.torvirel.bbs.models.Category;
import com.torvirel.bbs.models.Criteria;
import com.torvirel.bbs.models.Observation;
import com.torvirel.bbs.views.adapters.ObservationsAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import pax.bat.common.adapters.GenericAdapter;
import pax.bat.common.helper.UIHelper;

import static com.torvirel.bbs.jobs.constants.PreferenceConstants.AUTH_DATA;

public class ObservationsFragment extends Fragment implements GenericAdapter.OnViewHolderClick {

    private RecyclerView mRecyclerView;
    /**
     * Filled by setObservations before setAdapter runs. Each entry holds only an observation and
     * its categories, not the parsed BBS itself.
     */
    private List<BBS> mBBSList;
    private ObservationsAdapter observationsAdapter;

    public static ObservationsFragment newInstance() {
        return new ObservationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_observation_list, container, false);

        initViews(view);

        // Must run before setAdapter, which passes mBBSList to the adapter; in the other order the
        // adapter would receive null.
        setObservations();

        setAdapter();

        return view;
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setAdapter() {
        observationsAdapter = new ObservationsAdapter(getActivity(), this);
        observationsAdapter.setList(mBBSList);
        mRecyclerView.setAdapter(observationsAdapter);
    }

    @Override
    public void onClick(View view, int position) {
        // The position comes from the adapter, so it indexes mBBSList in the same sorted order.
        // The observation and its categories are opened in AddObservationFragment with the flag
        // set to true.
        AddObservationFragment addObservationFragment =
                AddObservationFragment.newInstance(
                        mBBSList.get(position).getObservation(),
                        mBBSList.get(position).getListCategory(),
                        true);
        new UIHelper().launchFragment(getActivity().getSupportFragmentManager(), R.id.container, addObservationFragment,
                FragmentTags.FRAGMENT_ADD_OBSERVATION, true, true);
    }

    private void setObservations() {
        mBBSList = new ArrayList<>();
        BBS bbs;
        // Reads every stored row; each row holds a whole BBS as a JSON string.
        RealmResults<BBSObservation> bbsObservations = new DatabaseHelper().getBbsObservations();
        Category[] categoryList;
        List<Category[]> inspectionData = new ArrayList<>();

        for (int i = 0; i < bbsObservations.size(); i++) {
            bbs = new Gson().fromJson(bbsObservations.get(i).getBbs(), BBS.class);
            // A row whose JSON parses to null is skipped and adds no entry to the list.
            if (bbs != null) {

                categoryList = bbs.getListCategory();

                inspectionData.add(categoryList);

                // close counts criteria marked AT RISK whose risk details are not open, that is,
                // risks already corrected; a criterion with a null status or null risk details is
                // not counted. Example: criteria AT RISK (open), AT RISK (not open) and one with
                // another status give close = 1.
                int close = 0;
                Criteria criteria[];
                for (int k = 0; k < categoryList.length; k++) {
                    criteria = categoryList[k].getCriteria();
                    for (int m = 0; m < criteria.length; m++) {
                        if (criteria[m].getCriteriaStatus() != null && criteria[m].getRiskDetails() != null &&
                                criteria[m].getCriteriaStatus().equals("AT RISK") && !criteria[m].getRiskDetails().isOpen())
                            close++;
                    }
                }

                Observation observation = bbs.getObservation();
                // The risk count comes from the raw JSON text, not from the parsed criteria:
                // BBSHelper counts occurrences of AT RISK in the string.
                int risks = new BBSHelper().stringOccurrence(bbsObservations.get(i).getBbs(), "AT RISK");
                observation.setRisks(risks);
                // Login data is read from preferences for each row. The current user becomes the
                // observer and that user's manager the observee, replacing whatever ids the JSON
                // held.
                AuthData authData = new Gson().fromJson(BBSApp.getPrefHelperInstance().getString(AUTH_DATA, ""), AuthData.class);
                observation.setObserverId(authData.getUserID());
                observation.setObserveeId(authData.getManager().getUserID());
                observation.setCorrected(close);

                // A fresh BBS carries only the updated observation and the parsed categories into
                // the list.
                BBS filtered_bbs = new BBS();
                filtered_bbs.setObservation(observation);
                filtered_bbs.setListCategory(categoryList);
                mBBSList.add(filtered_bbs);
                // Start dates are compared as text, descending, so newest-first holds only while
                // their text order matches time order. Observations without one come last.
                Collections.sort(mBBSList, new Comparator<BBS>() {
                    @Override
                    public int compare(BBS obj1, BBS obj2) {
                        // Newest start date first
                        return Objects.toString(obj2.getObservation().getStartDate(), "").compareToIgnoreCase(Objects.toString(obj1.getObservation().getStartDate(), ""));
                    }
                });

            }
        }
    }
}
