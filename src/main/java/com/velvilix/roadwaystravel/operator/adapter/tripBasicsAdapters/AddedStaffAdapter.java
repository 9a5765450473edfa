/*
 * Lists added staff entries, one row per AddedStaffDTO, showing name, phone number and a
 * staff-type label on alternating white and light-gray backgrounds. The label is not stored on the
 * DTO. Each bind looks up the DTO's staff type id in the JSON array given to the constructor and
 * shows that entry's "detail" text.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.AddedStaffDTO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddedStaffAdapter extends RecyclerView.Adapter<AddedStaffAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private JSONArray staffTypeArray;
    private List<AddedStaffDTO> staffList;

    public AddedStaffAdapter(Context context, List<AddedStaffDTO> staffList,JSONArray staffTypeArray) {
        this.context = context;
        this.staffList = staffList;
        this.staffTypeArray = staffTypeArray;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = this.inflater.inflate(R.layout.row_added_staff, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both colours are set because recycled rows keep their old background. Position 0 is
        // white, 1 is light gray, 2 is white again, and so on.
        if (position%2 == 0) {
            holder.lLCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.lLCell.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light));
        }
        AddedStaffDTO dto = this.staffList.get(position);
        holder.tVStaffName.setText(dto.getName());
        holder.tVStaffNumber.setText(dto.getPhoneNo());
        // The label stays empty when no entry matches, so the type field is cleared rather than
        // left over from a recycled row.
        String staffType = "";
        // This linear scan runs on every bind. Example: with entries {id 1, detail X} and {id 2,
        // detail Y} and a staff type id of 2, the first entry is skipped and the label becomes Y.
        for (int i = 0; i < this.staffTypeArray.length(); i++) {
            try {
                JSONObject jsonObject = this.staffTypeArray.getJSONObject(i);
                if (jsonObject.getInt("id") == dto.getStaffTypeId()) {
                    staffType = jsonObject.getString("detail");
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        holder.tVStaffType.setText(staffType);
    }


    @Override
    public int getItemCount() {
        return this.staffList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lLCell;
        TextView tVStaffName;
        TextView tVStaffType;
        TextView tVStaffNumber;

        ViewHolder(View itemView) {
            super(itemView);
            lLCell = itemView.findViewById(R.id.lLCell);
            tVStaffName = itemView.findViewById(R.id.tVStaffName);
            tVStaffType = itemView.findViewById(R.id.tVStaffType);
            tVStaffNumber = itemView.findViewById(R.id.tVStaffNumber);
        }
    }
}
