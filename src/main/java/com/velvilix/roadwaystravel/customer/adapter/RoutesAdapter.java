/*
 * Lists route names in a dialog, narrows them as the user types, and writes the tapped name into
 * an EditText before closing the dialog. displayRoutes is what the rows show, while originalRoutes
 * is the full list that every filter pass searches, so narrowing never drops entries for later
 * queries. getFilter builds a Filter: performFiltering picks the matching names, and
 * publishResults swaps them into displayRoutes and redraws. The click handler reads displayRoutes,
 * so it picks from the list that is visible at that moment.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;

import java.util.ArrayList;
import java.util.List;

public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.ViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private AlertDialog dialog;
    private EditText editText;
    private List<String> displayRoutes;

    private List<String> originalRoutes;

    /**
     * Both fields start as the same list, so until a filter result is published the displayed list
     * and the full list are one object.
     */
    public RoutesAdapter(Context context, List<String> displayRoutes, AlertDialog dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
        this.displayRoutes = displayRoutes;
        this.originalRoutes = displayRoutes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_routes, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.textViewRouteItem.setText(displayRoutes.get(position));
    }

    @Override
    public int getItemCount() {
        return displayRoutes.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<String> filterList = new ArrayList<>();

                if (originalRoutes == null) {
                    originalRoutes = new ArrayList<>(displayRoutes);
                }

                // A null or empty query yields the whole original list, which is how clearing the
                // search text brings back every route.
                if (constraint != null && constraint.length() != 0) {

                    // The match is a case-insensitive prefix test, and matches keep the original
                    // list's order. For example, the query "ka" keeps "Kathmandu" and "KAKARVITTA"
                    // but not "Pokhara".
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < originalRoutes.size(); i++) {
                        String data = originalRoutes.get(i).toLowerCase();
                        if (data.startsWith(constraint.toString())) {
                            filterList.add(originalRoutes.get(i));
                        }
                    }

                    // count mirrors the list size, but publishResults reads only values.
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = originalRoutes.size();
                    results.values = originalRoutes;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the list swap and notifyDataSetChanged happen on the thread
                // RecyclerView expects.
                displayRoutes = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewRouteItem;

        private ViewHolder(View itemView) {
            super(itemView);
            textViewRouteItem = itemView.findViewById(R.id.textViewRouteItem);
            // The holder itself is the click listener, attached once when the row view is created
            // rather than at each bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition indexes into the list currently displayed, so after filtering a
            // tap picks the filtered entry, not the one at that index in the full list.
            editText.setText(displayRoutes.get(getLayoutPosition()));
            dialog.dismiss();
        }
    }
}
