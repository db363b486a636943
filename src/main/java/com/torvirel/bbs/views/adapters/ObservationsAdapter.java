/*
 * Binds BBS records to inspection rows in a list. Each row shows the day and short month of the
 * observation's start date, the counts of risks observed and corrected, and an Open or Closed
 * status. createView inflates the row layout, and bindView fills it for one item.
 */
package com.torvirel.bbs.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvirel.bbs.R;
import com.torvirel.bbs.models.BBS;
import com.torvirel.bbs.models.Observation;

import pax.bat.common.adapters.GenericAdapter;

public class ObservationsAdapter extends GenericAdapter<BBS> {

    public ObservationsAdapter(Context context, OnViewHolderClick onViewHolderClick) {
        super(context, onViewHolderClick);
    }

    @Override
    protected View createView(Context context, ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.row_observation, viewGroup, false);
    }

    @Override
    protected void bindView(BBS item, ViewHolder holder) {
        Observation observation = item.getObservation();

        // A BBS without an Observation leaves the row's views as they are.
        if (observation != null) {
            TextView tvDate = (TextView) holder.getView(R.id.tv_date);
            TextView tvMonth = (TextView) holder.getView(R.id.tv_month);
            TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
            TextView tvRisks = (TextView) holder.getView(R.id.tv_risks);
            TextView tvCorrected = (TextView) holder.getView(R.id.tv_corrected);

            // An observation without a start date shows no day and no month.
            if (observation.getStartDate() != null) {
                // Characters 1 to 9 are taken, so a value shaped yyyy-MM-dd... gives yyy-MM-dd,
                // and splitting on '-' puts the month in parts[1] and the day in parts[2]; a value
                // shorter than 10 characters throws StringIndexOutOfBoundsException.
                String strDate = observation.getStartDate().substring(1, 10);
                String[] parts = strDate.split("-");

                tvDate.setText(parts[2]);

                // The month number becomes a three-letter name, so a parts[1] of 03 parses to 3
                // and shows MAR; a number outside 1 to 12 sets no text, and a non-numeric part
                // throws NumberFormatException.
                switch (Integer.parseInt(parts[1])){
                    case 1:
                        tvMonth.setText("JAN");
                        break;
                    case 2:
                        tvMonth.setText("FEB");
                        break;
                    case 3:
                        tvMonth.setText("MAR");
                        break;
                    case 4:
                        tvMonth.setText("APR");
                        break;
                    case 5:
                        tvMonth.setText("MAY");
                        break;
                    case 6:
                        tvMonth.setText("JUN");
                        break;
                    case 7:
                        tvMonth.setText("JUL");
                        break;
                    case 8:
                        tvMonth.setText("AUG");
                        break;
                    case 9:
                        tvMonth.setText("SEP");
                        break;
                    case 10:
                        tvMonth.setText("OCT");
                        break;
                    case 11:
                        tvMonth.setText("NOV");
                        break;
                    case 12:
                        tvMonth.setText("DEC");
                        break;
                }
            } else {
                // Both fields are cleared so a reused row does not keep another observation's
                // date.
                tvDate.setText("");
                tvMonth.setText("");
            }

            tvRisks.setText("Risks Observed : "+observation.getRisks());
            tvCorrected.setText("Risks Corrected : "+observation.getCorrected());

            // Status comes only from comparing the two counts: 3 risks with 2 corrected shows Open
            // on the defective colour, and 3 with 3 shows Closed on the done colour.
            if (observation.getRisks() != observation.getCorrected()) {
                tvStatus.setBackgroundResource(R.color.status_defective);
                tvStatus.setText("Open");
            }
            else {
                tvStatus.setBackgroundResource(R.color.status_done);
                tvStatus.setText("Closed");
            }
        }
    }
}
