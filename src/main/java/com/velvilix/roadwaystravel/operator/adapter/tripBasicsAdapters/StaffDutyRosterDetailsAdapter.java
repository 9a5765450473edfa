/*
 * Shows the staff of one bus as rows of name, phone number and designation, striped white and
 * light grey by position, inside the nested list that StaffDutyRosterAdapter opens.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.StaffDutyDTO;

import java.util.List;

public class StaffDutyRosterDetailsAdapter extends RecyclerView.Adapter<StaffDutyRosterDetailsAdapter.ViewHolder> {
    private Context context;
    /**
     * The bean's list is used as given, not copied. getItemCount reads its size, so it must not be
     * null.
     */
    private List<StaffDutyDTO.BusBean.StaffDetailBean> staffList;
    private LayoutInflater inflater;

    public StaffDutyRosterDetailsAdapter(Context context, List<StaffDutyDTO.BusBean.StaffDetailBean> staffList) {
        this.context = context;
        this.staffList = staffList;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_staff_roster_staff_details, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Even positions get white and odd ones light grey, the same striping as the bus rows.
        // Both branches set a colour, so recycled rows are always repainted.
        if (position % 2 == 0) {
            holder.lLDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.lLDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light));
        }
        final StaffDutyDTO.BusBean.StaffDetailBean dto = staffList.get(position);
        holder.tVStaffName.setText(dto.getName());
        holder.tVStaffNumber.setText(dto.getPhoneNo());
        holder.tVStaffType.setText(dto.getDesignation());
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }

    /**
     * Holds the three text views and the row layout whose background carries the stripe.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVStaffName, tVStaffNumber, tVStaffType;
        LinearLayout lLDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            tVStaffName = itemView.findViewById(R.id.tVStaffName);
            tVStaffNumber = itemView.findViewById(R.id.tVStaffNumber);
            tVStaffType = itemView.findViewById(R.id.tVStaffType);
            lLDetails = itemView.findViewById(R.id.lLDetails);
        }
    }
}
