/*
 * Shows one row per summary entry, inflating row_summary_filter and filling it from the DetailBean
 * at the row's position. Backgrounds alternate between white and light gray by position. The list
 * given to the constructor, or later to changeDataSet, is kept by reference and read on every
 * bind, so getItemCount and onBindViewHolder always work from the same list.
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

import java.util.List;

public class SummaryFilterAdapter extends RecyclerView.Adapter<SummaryFilterAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list. Its size sets the row count and each bind indexes into it, so it must not
     * change without a notify call.
     */
    private List<SummaryReportDTO.DetailBean> detailBeanList;

    public SummaryFilterAdapter(Context context, List<SummaryReportDTO.DetailBean> detailBeanList) {
        this.context = context;
        this.detailBeanList = detailBeanList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_summary_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Both branches set a color because a recycled holder keeps its last background. For
        // example, a holder reused from row 1 for row 2 would otherwise stay gray.
        if (position % 2 == 0) {
            holder.lLSummaryMain.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.lLSummaryMain.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray2));
        }

        SummaryReportDTO.DetailBean summaryBean = detailBeanList.get(position);
        // The date is framed with dashes, so a value X shows as "- X -".
        holder.tVDate.setText("- " + summaryBean.getTrip_date() + " -");
        holder.tVRRoute.setText(summaryBean.getRoute());
        holder.tVIssuedBy.setText(summaryBean.getIssued_by());
        // Appending "" turns the number into text. A bare int passed to setText would be read as a
        // string resource id.
        holder.tVRTotalSum.setText(summaryBean.getTotal_amt() + "");
        holder.tVRTotalTkt.setText(summaryBean.getTotal_tkt() + "");

    }

    @Override
    public int getItemCount() {
        return detailBeanList.size();
    }

    /**
     * Replaces the list instead of merging into it, then redraws every row.
     */
    public void changeDataSet(List<SummaryReportDTO.DetailBean> detailBeanList) {
        this.detailBeanList = detailBeanList;
        this.notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tVDate, tVRRoute, tVIssuedBy, tVRTotalTkt, tVRTotalSum;
        LinearLayout lLSummaryMain;

        public ViewHolder(View view) {
            super(view);
            tVDate = view.findViewById(R.id.tVDate);
            tVRRoute = view.findViewById(R.id.tVRRoute);
            tVIssuedBy = view.findViewById(R.id.tVIssuedBy);
            tVRTotalTkt = view.findViewById(R.id.tVRTotalTkt);
            tVRTotalSum = view.findViewById(R.id.tVRTotalSum);
            lLSummaryMain = view.findViewById(R.id.lLSummaryMain);
        }
    }
}
