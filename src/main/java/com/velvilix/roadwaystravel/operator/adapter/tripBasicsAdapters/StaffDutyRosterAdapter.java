/*
 * Lists buses by name, route, departure time and type in rows of alternating colour, each with a
 * button that shows or hides that bus's staff. When the bus has staff, the button toggles a nested
 * RecyclerView filled by StaffDutyRosterDetailsAdapter; when it has none, the button toggles a
 * message instead. The open or closed state lives only in the row's views, so it is reset on every
 * bind.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.StaffDutyDTO;

import java.util.List;

public class StaffDutyRosterAdapter extends RecyclerView.Adapter<StaffDutyRosterAdapter.ViewHolder> {
    private Context context;
    private List<StaffDutyDTO.BusBean> routeList;
    private LayoutInflater inflater;

    public StaffDutyRosterAdapter(Context context, List<StaffDutyDTO.BusBean> routeList) {
        this.context = context;
        this.routeList = routeList;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_staff_details, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Even positions are white and odd ones light grey, e.g. rows 0 and 2 are white and row 1
        // is grey. Both branches set a colour, so a recycled row never keeps the wrong one.
        if (position % 2 == 0) {
            holder.lLCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.lLCell.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light));
        }
        final StaffDutyDTO.BusBean dto = routeList.get(position);
        holder.tVBusName.setText(dto.getBusName());
        holder.tVBusRoute.setText(dto.getRoute());
        holder.tVBusTime.setText(dto.getDepTime());
        holder.tVBusType.setText(dto.getBusType());
        // Hides the staff list and the no-staff message on every bind and resets the button text,
        // because views are recycled.
        holder.rVStaffDetails.setVisibility(View.GONE);
        holder.tVErrorMessage.setVisibility(View.GONE);
        holder.btnShowStaff.setText("Show Staff");

        // The handler captures this bus and holder and reads the current visibility to decide
        // whether to open or close. The button label always names the opposite action.
        holder.btnShowStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getStaffDetail must not be null, since its size decides which of the two views
                // the button toggles.
                if (dto.getStaffDetail().size() > 0) {
                    if (holder.rVStaffDetails.getVisibility() == View.VISIBLE) {
                        holder.btnShowStaff.setText("Show Staff");
                        holder.rVStaffDetails.setVisibility(View.GONE);
                    } else {
                        holder.btnShowStaff.setText("Hide Staff");
                        holder.rVStaffDetails.setVisibility(View.VISIBLE);
                        // Each time the list opens, a new layout manager and adapter are set from
                        // the bean's current staff list; closing only hides the view.
                        holder.rVStaffDetails.setLayoutManager(new LinearLayoutManager(context));
                        holder.rVStaffDetails.setAdapter(new StaffDutyRosterDetailsAdapter(context, dto.getStaffDetail()));
                    }
                } else {
                    if (holder.tVErrorMessage.getVisibility() == View.VISIBLE) {
                        holder.btnShowStaff.setText("Show Staff");
                        holder.tVErrorMessage.setVisibility(View.GONE);
                    } else {
                        holder.btnShowStaff.setText("Hide Staff");
                        holder.tVErrorMessage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }

    /**
     * Holds the row's bus fields, the toggle button, the nested staff list and the no-staff
     * message.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lLCell;
        TextView tVBusName, tVBusRoute, tVBusTime, tVBusType, tVErrorMessage;
        Button btnShowStaff;
        RecyclerView rVStaffDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            lLCell = itemView.findViewById(R.id.lLCell);
            tVBusName = itemView.findViewById(R.id.tVBusName);
            tVBusRoute = itemView.findViewById(R.id.tVBusRoute);
            tVBusTime = itemView.findViewById(R.id.tVBusTime);
            tVBusType = itemView.findViewById(R.id.tVBusType);
            btnShowStaff = itemView.findViewById(R.id.btnShowStaff);
            rVStaffDetails = itemView.findViewById(R.id.rVStaffDetails);
            tVErrorMessage = itemView.findViewById(R.id.tVErrorMessage);
        }
    }
}
