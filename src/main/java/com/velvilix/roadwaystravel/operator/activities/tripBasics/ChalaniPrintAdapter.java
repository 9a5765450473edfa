/*
 * Feeds an AdapterView one row per ReportDTO, filling a row_chalani_print layout with the report's
 * seat, passenger, total amount and pickup point. The row count follows the list's size, and rows
 * handed back by the widget are reused rather than inflated again.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;

import java.util.List;

public class ChalaniPrintAdapter extends BaseAdapter {

    /**
     * The adapter reads this list live, so changes to it show only after the owner notifies the
     * adapter.
     */
    private List<ReportDTO> reportDTOList;
    private Context context;
    private LayoutInflater inflater;

    public ChalaniPrintAdapter(Context context, List<ReportDTO> reportDTOList) {

        this.context = context;
        this.reportDTOList = reportDTOList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reportDTOList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row skips inflation, but its four text views are looked up and overwritten
        // every time, so no stale values carry over.
        if (view == null) {
            view = inflater.inflate(R.layout.row_chalani_print, null);
        }

        ReportDTO reportDTO = reportDTOList.get(i);
        TextView tVChalaniSeats = view.findViewById(R.id.tVChalaniSeats);
        tVChalaniSeats.setText(reportDTO.getSeat());

        TextView tVChalaniName = view.findViewById(R.id.tVChalaniName);
        tVChalaniName.setText(reportDTO.getPassenger());

        TextView tVChalaniPrice = view.findViewById(R.id.tVChalaniPrice);
        tVChalaniPrice.setText(reportDTO.getTotalAmt());

        TextView tVChalaniPickUp = view.findViewById(R.id.tVChalaniPickUp);
        tVChalaniPickUp.setText(reportDTO.getPickupPoint());


        return view;
    }
}
