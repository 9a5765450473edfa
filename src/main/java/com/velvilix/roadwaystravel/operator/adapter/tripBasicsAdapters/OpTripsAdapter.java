/*
 * Binds each OpTripDto of the given list into a row_op_trip row showing route, departure, bus
 * number, bus type, price and seat count, and wires two taps per row. Both taps call the same
 * OpTripSelected callback and differ only in the code taken from OpTripsActivity, so the listener
 * has to branch on that code.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.operator.listeners.OpTripSelected;

import java.util.List;

/**
 * The operator's trips of a date: tapping a row opens its seat layout, its setup label the bus
 * setup, both through OpTripSelected with the request code OpTripsActivity names.
 */
public class OpTripsAdapter extends RecyclerView.Adapter<OpTripsAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private OpTripSelected listener;
    private List<OpTripDto> tripsList;

    public OpTripsAdapter(Context context, OpTripSelected listener, List<OpTripDto> tripsList) {
        this.listener = listener;
        this.tripsList = tripsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_op_trip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OpTripDto trip = tripsList.get(position);
        holder.tVRoute.setText(trip.getRoute());
        holder.tVDepartureTime.setText(trip.getDepartureTime());
        holder.tVBusNumber.setText(trip.getBusNo());
        holder.tVVehicleType.setText(trip.getBusType());
        // The price gets a fixed "Rs. " prefix and no formatting of its own, so it shows exactly
        // as the getter's value prints.
        holder.tVTicketPrice.setText("Rs. " + trip.getTicketPrice());
        // Booked and total counts are joined into one line: with 12 booked out of 35, it reads "12
        // / 35 seats booked".
        holder.tVSeats.setText(trip.getBookedSeat() + " / " + trip.getTotalSeat() + " seats booked");
        holder.itemView.setOnClickListener(view -> listener.onTripSelected(OpTripsActivity.SEAT_LAYOUT, trip));
        // The setup label has its own click listener, so a tap on it is handled by that view and
        // sends BUS_SETUP instead of the row's SEAT_LAYOUT. The trip is captured at each bind, so
        // a recycled row sends the trip it now shows.
        holder.tVBusSetup.setOnClickListener(view -> listener.onTripSelected(OpTripsActivity.BUS_SETUP, trip));
    }

    @Override
    public int getItemCount() {
        return tripsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVRoute, tVDepartureTime, tVBusNumber, tVVehicleType, tVTicketPrice, tVSeats, tVBusSetup;

        ViewHolder(View itemView) {
            super(itemView);
            tVRoute = itemView.findViewById(R.id.tVRoute);
            tVDepartureTime = itemView.findViewById(R.id.tVDepartureTime);
            tVBusNumber = itemView.findViewById(R.id.tVBusNumber);
            tVVehicleType = itemView.findViewById(R.id.tVVehicleType);
            tVTicketPrice = itemView.findViewById(R.id.tVTicketPrice);
            tVSeats = itemView.findViewById(R.id.tVSeats);
            tVBusSetup = itemView.findViewById(R.id.tVBusSetup);
        }
    }
}
