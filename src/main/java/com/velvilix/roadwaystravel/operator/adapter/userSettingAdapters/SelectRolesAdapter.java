/*
 * Shows every role stored as JSON under the "totalRoles" preference as a checkbox row. It tracks
 * which roles are ticked in a SparseBooleanArray keyed by role id. The constructor builds that
 * map, first marking every role false, then true for each id in the passed list that also exists
 * among the stored roles. Binding restores each box from the map, and every change writes the map
 * and reports the id and new state to the RoleSelectedListener. "Cancel Own Seat" and "Cancel Any
 * Seat" are kept from being ticked together.
 */
package com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.listeners.RoleSelectedListener;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectRolesAdapter extends RecyclerView.Adapter<SelectRolesAdapter.ViewHolder> {

    /**
     * Maps role id to ticked state; it is the source of truth for each box, because row views are
     * recycled and cannot hold state.
     */
    private SparseBooleanArray booleanArray;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each entry needs an int "id" and a string "name"; the array order sets the row positions.
     */
    private JSONArray rolesArray;
    private RoleSelectedListener listener;

    public SelectRolesAdapter(Context context, RoleSelectedListener listener, List<Integer> list) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        booleanArray = new SparseBooleanArray();
        SharedPreferences sharedPreferences = AppUtils.getPreferences(context);
        try {
            rolesArray = new JSONArray(sharedPreferences.getString("totalRoles", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Gives every known role an explicit false entry before any preselected ids are applied.
        for (int i = 0; i < rolesArray.length(); i++) {
            try {
                JSONObject object = rolesArray.getJSONObject(i);
                booleanArray.put(object.getInt("id"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Ids in the list that match no stored role are skipped, and the inner loop stops at the
        // first match. For example, a list of [3, 9] with stored roles 3 and 4 sets only role 3 to
        // true.
        if (list.size() > 0)
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < rolesArray.length(); j++) {
                    try {
                        JSONObject object = rolesArray.getJSONObject(j);
                        int id = object.getInt("id");
                        if (list.get(i) == id) {
                            booleanArray.put(id, true);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_select_roles, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // The adapter position is used directly as the index into rolesArray.
            final JSONObject object = rolesArray.getJSONObject(position);
            final String name = object.getString("name");
            holder.cBRole.setText(name);
            final int id = object.getInt("id");
            holder.cBRole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // "Cancel Own Seat" and "Cancel Any Seat" are mutually exclusive
                    if (name.equals("Cancel Own Seat")) {
                        // Scans the roles by name for "Cancel Any Seat". If that role is currently
                        // ticked in the map, the requested state is forced to false and an alert
                        // is shown; otherwise the requested state stands. Example: id 7 "Cancel
                        // Any Seat" is ticked and the user ticks id 5 "Cancel Own Seat". get(7) is
                        // true, so id 5 is stored as false, reported as false, and its box is
                        // unticked again.
                        boolean isAllowed = true;
                        for (int i = 0; i < rolesArray.length(); i++) {
                            try {
                                JSONObject object = rolesArray.getJSONObject(i);
                                String roleName = object.getString("name");
                                if (roleName.equals("Cancel Any Seat")) {
                                    int otherId = object.getInt("id");
                                    if (booleanArray.get(otherId)) {
                                        isChecked = isAllowed = false;
                                        AppUtils.showAlertBox(context, "Info!", "You can only allow either of 'Cancel Own Seat' Or 'Cancel Any Seat'");
                                    }
                                    // Carries the resolved state out of the loop; break stops at
                                    // the first role with the opposite name.
                                    isAllowed = isChecked;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stores the resolved value, reports it, and then redraws the box with it,
                        // so a refused tick is visibly undone.
                        booleanArray.put(id, isAllowed);
                        listener.onRoleSelected(id, isAllowed);
                        holder.cBRole.setChecked(isAllowed);
                    } else if (name.equals("Cancel Any Seat")) {
                        // Same check as the branch above, with the two cancel roles swapped.
                        boolean isAllowed = true;
                        for (int i = 0; i < rolesArray.length(); i++) {
                            try {
                                JSONObject object = rolesArray.getJSONObject(i);
                                String roleName = object.getString("name");
                                if (roleName.equals("Cancel Own Seat")) {
                                    int otherId = object.getInt("id");
                                    if (booleanArray.get(otherId)) {
                                        isChecked = isAllowed = false;
                                        AppUtils.showAlertBox(context, "Info!", "You can only allow either of 'Cancel Own Seat' Or 'Cancel Any Seat'");
                                    }
                                    isAllowed = isChecked;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        booleanArray.put(id, isAllowed);
                        listener.onRoleSelected(id, isAllowed);
                        holder.cBRole.setChecked(isAllowed);
                    } else {
                        // All other roles have no restriction, so the tick is stored and reported
                        // as it is.
                        booleanArray.put(id, isChecked);
                        listener.onRoleSelected(id, isChecked);
                    }
                }
            });
            // The change listener is attached before this call, so restoring the stored state can
            // trigger it and report that same state back.
            holder.cBRole.setChecked(booleanArray.get(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkCancelRights(String none, String name) {
    }

    @Override
    public int getItemCount() {
        // One row per stored role.
        return rolesArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cBRole;

        public ViewHolder(View view) {
            super(view);
            cBRole = view.findViewById(R.id.cBRole);
        }
    }
}
