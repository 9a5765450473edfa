/*
 * Lists trip templates as rows showing route name, bus type name and departure time. A tap on a
 * row passes that template to the ExtendRouteSelectedListener given to the constructor. The
 * adapter changes nothing itself: it only renders the list and forwards the selection.
 */
package com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;
import com.velvilix.roadwaystravel.operator.listeners.ExtendRouteSelectedListener;

import java.util.List;

public class ExtendTripRoutesAdapter extends RecyclerView.Adapter<ExtendTripRoutesAdapter.ViewHolder> {

    private Context context;
    private ExtendRouteSelectedListener listener;
    private List<TripTemplateDTO> templateList;
    private LayoutInflater inflater;

    public ExtendTripRoutesAdapter(Context context, List<TripTemplateDTO> templateList,
                                   ExtendRouteSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.templateList = templateList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_extend_trips_routes, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TripTemplateDTO tripTemplate = templateList.get(position);
        // Route and bus type are nested objects, and their getName values are shown.
        holder.tVExRoute.setText(tripTemplate.getRoute().getName());
        holder.tVExBusType.setText(tripTemplate.getBusType().getName());
        holder.tVExDeparture.setText(tripTemplate.getDepartureTime());

        // The template is captured per row, so the listener gets exactly the item bound at this
        // position.
        holder.lLExRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onExtendRouteSelected(tripTemplate);
            }
        });
    }

    @Override
    public int getItemCount() {
        return templateList.size();
    }

    /**
     * Caches the row container and its three text views. The container is the click target.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lLExRoute;
        TextView tVExRoute, tVExBusType, tVExDeparture;

        public ViewHolder(View itemView) {
            super(itemView);
            lLExRoute = itemView.findViewById(R.id.lLExRoute);
            tVExRoute = itemView.findViewById(R.id.tVExRoute);
            tVExBusType = itemView.findViewById(R.id.tVExBusType);
            tVExDeparture = itemView.findViewById(R.id.tVExDeparture);
        }
    }
}
