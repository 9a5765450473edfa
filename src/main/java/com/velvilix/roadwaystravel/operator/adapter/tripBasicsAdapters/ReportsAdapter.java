/*
 * Feeds a ListView from a list of ReportDTO entries, filling row_seats_report with each ticket's
 * fields and keeping the trip from construction to pass along on a seat change. The list and the
 * trip are held by reference. Item ids are just positions, so they do not stay with a ticket when
 * the list changes.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.UpdateSeatsActivity;

import java.util.Calendar;
import java.util.List;

/**
 * The trip report's tickets, one row each with its seats, passenger, pickup point, amount and
 * issuer. A row's "Change Seats" opens UpdateSeatsActivity for that ticket with request code 101,
 * and the report reloads when the seats were changed.
 */
public class ReportsAdapter extends BaseAdapter {
    private Context context;
    private List<ReportDTO> reportList;
    private OpTripDto tripsDTO;
    private LayoutInflater inflater;

    public ReportsAdapter(Context context, List<ReportDTO> reportList, OpTripDto tripsDTO, Calendar calendar) {
        this.context = context;
        this.reportList = reportList;
        this.tripsDTO = tripsDTO;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reportList.size();
    }

    @Override
    public Object getItem(int position) {
        return reportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the ListView offers none to reuse. Every
        // field below is set again on each call, so an old ticket's text never lingers in a reused
        // row.
        if (view == null) {
            view = inflater.inflate(R.layout.row_seats_report, parent, false);
        }
        final ReportDTO reportDTO = reportList.get(position);
        ((TextView) view.findViewById(R.id.tVReportSeats)).setText(reportDTO.getSeat());
        ((TextView) view.findViewById(R.id.tVReportPassenger)).setText(reportDTO.getPassenger());
        ((TextView) view.findViewById(R.id.tVReportPickup)).setText(reportDTO.getPickupPoint());
        ((TextView) view.findViewById(R.id.tVReportAmount)).setText(reportDTO.getTotalAmt());
        ((TextView) view.findViewById(R.id.tVReportTicket)).setText(reportDTO.getTicketId());
        ((TextView) view.findViewById(R.id.tVReportBookedBy)).setText(reportDTO.getBookedBy());
        ((TextView) view.findViewById(R.id.tVReportIssued)).setText(reportDTO.getIssuedDate());
        // The listener is replaced on every call, so a reused row opens the ticket it now shows
        // rather than the one it was made for.
        view.findViewById(R.id.btnChangeSeats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context given to the constructor must be an Activity, because the launch
                // below casts it. Any other Context throws ClassCastException on tap.
                Intent intent = new Intent(context, UpdateSeatsActivity.class);
                intent.putExtra("reportDTO", reportDTO);
                intent.putExtra("tripDetail", tripsDTO);
                ((Activity) context).startActivityForResult(intent, 101);
            }
        });
        return view;
    }
}
