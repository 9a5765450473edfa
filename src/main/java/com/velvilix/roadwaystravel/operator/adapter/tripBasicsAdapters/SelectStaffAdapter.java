/*
 * Lists available staff as check boxes and reports each check or uncheck, with the staff id, to a
 * StaffSelectedListener. Rows come from the availStaff JSON array. Each label joins the member's
 * staff type detail from staffTypeArray with the name, and the checked state comes from whether
 * the id is in staffIdList. The adapter only reads staffIdList, so after recycling a box shows
 * whatever that list holds at bind time.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.listeners.StaffSelectedListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStaffAdapter extends RecyclerView.Adapter<SelectStaffAdapter.ViewHolder> {
    private Context context;
    private StaffSelectedListener listener;
    private LayoutInflater inflater;
    private JSONArray availStaff, staffTypeArray;
    private List<Integer> staffIdList;

    public SelectStaffAdapter(Context context, JSONArray availStaff, JSONArray staffTypeArray, StaffSelectedListener listener, List<Integer> staffIdList) {
        this.context = context;
        this.listener = listener;
        this.availStaff = availStaff;
        this.staffIdList = staffIdList;
        this.staffTypeArray = staffTypeArray;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_select_staff, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Each element must have id, name and staffTypeId. A missing key throws JSONException,
            // which is only printed and leaves the row partly bound.
            final JSONObject object = availStaff.getJSONObject(position);
            holder.cbStaff.setText(getStaffName(object));
            // A recycled row's old listener is taken off before the check state is set, so it
            // cannot fire with the previous row's id.
            holder.cbStaff.setOnCheckedChangeListener(null);
            holder.cbStaff.setChecked(checkStatus(object.getInt("id")));
            // The listener captures this row's JSON object, so the id it sends belongs to the item
            // bound here.
            holder.cbStaff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        listener.onStaffSelected(isChecked, object.getInt("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first staff type whose id equals the member's staffTypeId and returns "detail :
     * name", e.g. type {id 2, detail "Driver"} with name "Sam" gives "Driver : Sam". With no match
     * the label is an empty string.
     */
    private String getStaffName(JSONObject staffObject) throws JSONException {
        String staff = "";
        for (int i = 0; i < staffTypeArray.length(); i++) {
            JSONObject object = staffTypeArray.getJSONObject(i);
            if (staffObject.getInt("staffTypeId") == object.getInt("id")) {
                staff = object.getString("detail") + " : " + staffObject.getString("name");
                break;
            }
        }
        return staff;
    }

    /**
     * Scans staffIdList linearly; each Integer element is unboxed for the comparison with the int
     * id.
     */
    private boolean checkStatus(int id) {
        for (int j = 0; j < staffIdList.size(); j++) {
            if (staffIdList.get(j) == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return availStaff.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbStaff;

        ViewHolder(View itemView) {
            super(itemView);
            cbStaff = itemView.findViewById(R.id.cbStaff);
        }
    }
}
