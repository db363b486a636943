/*
 * Lists the still-open risks found in an observation's categories and opens one for update when
 * tapped. newInstance stores the observation and the category array as arguments, and onCreate
 * reads them back. onCreateView collects the risk details of every criterion whose risk is open.
 * If none are found it shows a toast and pops the back stack; otherwise it fills a RecyclerView.
 * onClick looks up the tapped position in that same risks list.
 */
package com.torvirel.bbs.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.constants.FragmentTags;
import com.torvirel.bbs.models.Category;
import com.torvirel.bbs.models.Observation;
import com.torvirel.bbs.models.RiskDetails;
import com.torvirel.bbs.views.adapters.RisksAdapter;

import java.util.ArrayList;

import pax.bat.common.adapters.GenericAdapter;
import pax.bat.common.helper.UIHelper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RisksFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RisksFragment extends Fragment implements GenericAdapter.OnViewHolderClick {
    private static final String ARG_INSPECTION = "inspection";
    public static final String ARG_OBSERVATION = "Observation";

    private Observation mObservation;
    /**
     * Must be set before onCreateView runs, which walks every category and criterion in it.
     */
    private Category[] mInspectionData;
    /**
     * Rebuilt each time the view is created; the adapter shows it in this order, and onClick
     * indexes into it.
     */
    private ArrayList<RiskDetails> risks;

    public static RisksFragment newInstance(Observation observation, Category[] inspectionData) {
        RisksFragment fragment = new RisksFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBSERVATION, observation);
        // Both values go in as Serializable, so the observation and the category array must be
        // serializable.
        args.putSerializable(ARG_INSPECTION,inspectionData);
        fragment.setArguments(args);
        return fragment;
    }

    public RisksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mObservation = (Observation) getArguments().getSerializable(ARG_OBSERVATION);
            mInspectionData = (Category[]) getArguments().getSerializable(ARG_INSPECTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_risks, container, false);

        risks = new ArrayList<>();
        risks.clear();

        // Collects risk details only from criteria whose risk is open. A criterion without risk
        // details throws inside the try, and that criterion is skipped. Example: criteria A
        // (open), B (closed) and C (no risk details) leave only A's details in the list.
        for (int i = 0; i < mInspectionData.length; i++) {
            for (int j = 0; j < mInspectionData[i].getCriteria().length; j++) {
               try {
                    if(mInspectionData[i].getCriteria()[j].getRiskDetails().isOpen())
                        risks.add(mInspectionData[i].getCriteria()[j].getRiskDetails());
                }catch (Exception e){
                   e.getMessage();
               }
            }
        }
        // Set the adapter
        if (risks.size() == 0) {
            new UIHelper().createToast(getActivity(), getResources().getDimension(R.dimen.text_size_medium),
                    "No any risk pending for correction").show();
            getFragmentManager().popBackStack();
        } else {
            RecyclerView recyclerView = view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            RisksAdapter risksAdapter = new RisksAdapter(getActivity(),this);
            risksAdapter.setList(risks);
            recyclerView.setAdapter(risksAdapter);
        }
        return view;
    }

    @Override
    public void onClick(View view, int position) {
        // The tapped risk's details are opened in UpdateRiskFragment.
        UpdateRiskFragment updateRiskFragment = UpdateRiskFragment.newInstance(
                risks.get(position)
        );
        new UIHelper().launchFragment(getActivity().getSupportFragmentManager(), R.id.container, updateRiskFragment,
                FragmentTags.FRAGMENT_UPDATE_RISK, true, true);
    }
}
