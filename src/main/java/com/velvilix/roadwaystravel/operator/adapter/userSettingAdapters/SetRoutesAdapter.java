/*
 * Lists routes from a JSON array as checkboxes, each labelled with its "detail" text, and tracks
 * ticks in a SparseBooleanArray keyed by route id. A route starts ticked when its id, written as a
 * string, appears in the given routeId list. Each tick change updates the map and passes the id,
 * the new state and the whole map to the RouteSelectListener. checkAllRoutes sets every route at
 * once, reports each the same way and redraws the list.
 */
package com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.listeners.RouteSelectListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetRoutesAdapter extends RecyclerView.Adapter<SetRoutesAdapter.ViewHolder> {

    /**
     * Maps route id to ticked state; this same instance is handed to the listener, so later
     * changes are visible through that reference.
     */
    private SparseBooleanArray booleanArray;
    private Context context;
    private LayoutInflater inflater;
    private JSONArray array;
    private RouteSelectListener listener;
    /**
     * Preselected route ids, held as strings.
     */
    private List<String> routeId;

    public SetRoutesAdapter(Context context, JSONArray array, RouteSelectListener listener, List<String> routeId) {
        this.array = array;
        this.routeId = routeId;
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        setSelectArray();
    }

    /**
     * Rebuilds the map from scratch, giving every route with a readable int id an entry. Ids are
     * compared as text; for example, route id 12 is ticked when routeId holds "12".
     */
    private void setSelectArray() {
        booleanArray = new SparseBooleanArray();
        if (routeId.size() > 0)
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    int id = object.getInt("id");
                    boolean isRouteSelected = false;
                    for (int j = 0; j < routeId.size(); j++) {
                        if (routeId.get(j).equals(String.valueOf(id))) {
                            isRouteSelected = true;
                            break;
                        }
                    }
                    booleanArray.put(id, isRouteSelected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        else
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    int id = object.getInt("id");
                    // With no preselected ids, every route starts unticked.
                    booleanArray.put(id, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the roles row layout, which supplies the cBRole checkbox.
        View view = inflater.inflate(R.layout.row_select_roles, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            final JSONObject object = array.getJSONObject(position);
            holder.cBRole.setText(object.getString("detail"));
            // The state is read from the map rather than from the recycled view, and the listener
            // of the route the view showed before goes first, so setChecked does not fire it.
            holder.cBRole.setOnCheckedChangeListener(null);
            holder.cBRole.setChecked(booleanArray.get(object.getInt("id")));
            holder.cBRole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // The id is read again from the row object captured at bind time.
                        int id = object.getInt("id");
                        booleanArray.put(id, isChecked);
                        listener.onRouteSelected(id, isChecked, booleanArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    public void checkAllRoutes(boolean isChecked) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                // append acts like put when keys are not in ascending order, so existing entries
                // are overwritten. Each route is reported here, as redrawn rows fire no listener.
                booleanArray.append(object.getInt("id"), isChecked);
                listener.onRouteSelected(object.getInt("id"), isChecked, booleanArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cBRole;

        public ViewHolder(View view) {
            super(view);
            cBRole = view.findViewById(R.id.cBRole);
        }
    }
}
