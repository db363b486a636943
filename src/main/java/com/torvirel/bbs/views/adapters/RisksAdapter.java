/*
 * Binds RiskDetails items to list rows. createView inflates the risk row layout, and bindView
 * shows the risk comment as the title and the expected correction date as the subtitle.
 */
package com.torvirel.bbs.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvirel.bbs.R;
import com.torvirel.bbs.models.RiskDetails;

import pax.bat.common.adapters.GenericAdapter;

public class RisksAdapter extends GenericAdapter<RiskDetails> {

    public RisksAdapter(Context context, OnViewHolderClick onViewHolderClick) {
        super(context, onViewHolderClick);
    }

    @Override
    protected View createView(Context context, ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.row_risk, viewGroup, false);
    }

    @Override
    protected void bindView(RiskDetails item, ViewHolder holder) {
        // A null item leaves the row's views unchanged.
        if (item != null) {
            TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
            TextView tvSubtitle = (TextView) holder.getView(R.id.tv_sub_title);

            tvTitle.setText(item.getRiskComment());
            // Keeps at most the first 10 characters, the yyyy-MM-dd part; a missing date shows as
            // nothing.
            String expected = item.getCompletionExpected() == null ? "" : item.getCompletionExpected();
            // For example, a 25-character value is cut to its first 10 characters, while a
            // 6-character value is shown whole because Math.min keeps the end index inside the
            // string.
            tvSubtitle.setText("Expected Correction till "+expected.substring(0, Math.min(10, expected.length())));
        }
    }
}
