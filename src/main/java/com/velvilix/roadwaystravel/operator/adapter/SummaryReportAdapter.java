/*
 * Shows one row per key of a map from issuer name to that issuer's summary entries. Each row shows
 * the key with the summed ticket count and summed amount of that key's entries. On each bind the
 * map's keys and values are copied into two lists, and the row position indexes both. This relies
 * on a HashMap iterating keys and values in the same order while it is unchanged. Backgrounds
 * alternate white and light gray by position.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.SummaryReportDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryReportAdapter extends RecyclerView.Adapter<SummaryReportAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private HashMap<String, List<SummaryReportDTO.DetailBean>> summaryMap;

    public SummaryReportAdapter(Context context,  HashMap<String, List<SummaryReportDTO.DetailBean>> summaryMap) {
        this.context = context;
        this.summaryMap = summaryMap;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_summary_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (position % 2 == 0) {
            holder.lLSummaryMain.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.lLSummaryMain.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray2));
        }

        // Both lists are rebuilt from the map on every bind, so one index picks matching entries.
        // For example, position 1 gives the second key and that key's list.
        ArrayList<String> myKeys = new ArrayList<>(summaryMap.keySet());
        ArrayList<List<SummaryReportDTO.DetailBean>> detailBeanList = new ArrayList<>(summaryMap.values());
        List<SummaryReportDTO.DetailBean> detailBeans = detailBeanList.get(position);
        // Amounts are summed in a long. For example, entries with 2 and 3 tickets and amounts 500
        // and 750 show 5 and 1250.
        long total = 0;
        int tkt_count = 0;
        for (int i = 0; i < detailBeans.size(); i++) {
            SummaryReportDTO.DetailBean detailBean = detailBeans.get(i);
            tkt_count = tkt_count + detailBean.getTotal_tkt();
            total = total + detailBean.getTotal_amt();
        }

        holder.tVIssuedBy.setText(myKeys.get(position));
        holder.tVRTotalTkt.setText(tkt_count+ "");
        holder.tVRTotalSum.setText(total+ "");
    }

    @Override
    public int getItemCount() {
        // The row count is the number of keys, not the number of entries.
        return summaryMap.size();
    }

    /**
     * Only redraws. The passed list is not stored, so rows still come from the map given to the
     * constructor.
     */
    public void changeDataSet(List<SummaryReportDTO.DetailBean> detailBeanList) {
        this.notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tVIssuedBy, tVRTotalTkt, tVRTotalSum;
        LinearLayout lLSummaryMain;

        public ViewHolder(View view) {
            super(view);
            tVIssuedBy = view.findViewById(R.id.tVIssuedBy);
            tVRTotalTkt = view.findViewById(R.id.tVRTotalTkt);
            tVRTotalSum = view.findViewById(R.id.tVRTotalSum);
            lLSummaryMain = view.findViewById(R.id.lLSummaryMain);
        }
    }
}
