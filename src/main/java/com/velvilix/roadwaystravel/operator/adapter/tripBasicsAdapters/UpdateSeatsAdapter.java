/*
 * Binds a trip's SeatLayoutBean list into row_seat_layout cells and tracks the cells the operator
 * has picked in a SparseBooleanArray keyed by adapter position. A tap on a free seat flips that
 * position's flag and rebinds the cell so it redraws. It then reports the seat and its new state
 * to UpdateSeatSelectedListener.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.listeners.UpdateSeatSelectedListener;

import java.util.Arrays;
import java.util.List;

/**
 * The seat grid of a ticket's seat change. Free seats (booking status "No", which includes the
 * ticket's own seats) can be picked and dropped again; booked seats and "na" gaps cannot. The
 * ticket's own seats are drawn apart from the other free seats.
 */
public class UpdateSeatsAdapter extends RecyclerView.Adapter<UpdateSeatsAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private UpdateSeatSelectedListener listener;
    private List<OpTripDto.SeatLayoutBean> seatLayoutList;
    private List<String> ticketSeats;
    /**
     * Positions missing from the map read as false, so every seat starts unpicked. Entries are
     * only ever put, never removed.
     */
    private SparseBooleanArray selectedSeatMap = new SparseBooleanArray();

    public UpdateSeatsAdapter(Context context, UpdateSeatSelectedListener listener,
                              List<OpTripDto.SeatLayoutBean> seatLayoutList, String ticketSeats) {
        this.listener = listener;
        this.seatLayoutList = seatLayoutList;
        // The ticket's seats arrive as one comma list, so "A1,A2" becomes A1 and A2. The entries
        // are compared to display names exactly as split, with no trimming.
        this.ticketSeats = Arrays.asList(ticketSeats.split(","));
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_seat_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final OpTripDto.SeatLayoutBean seat = seatLayoutList.get(position);
        // An "na" cell is a gap in the grid. INVISIBLE keeps its space so the columns stay
        // aligned, and the click listener is cleared because a recycled holder may still carry one
        // from a real seat.
        if (seat.getDisplayName().equalsIgnoreCase("na")) {
            holder.rLSeat.setVisibility(View.INVISIBLE);
            holder.rLSeat.setOnClickListener(null);
            return;
        }
        holder.rLSeat.setVisibility(View.VISIBLE);
        holder.tVSeat.setText(seat.getDisplayName());
        final boolean free = seat.getBookingStatus().equalsIgnoreCase("No");
        // Selection is checked first, so a picked seat shows as selected whether or not it is one
        // of the ticket's own. Booked seats use one image when bookedByCustomer is exactly "Yes"
        // and another otherwise.
        if (selectedSeatMap.get(position)) {
            holder.iVSeat.setImageResource(R.drawable.selected_seat_index);
        } else if (!free) {
            holder.iVSeat.setImageResource("Yes".equals(seat.getBookedByCustomer())
                    ? R.drawable.sold_seats_image : R.drawable.booked_seat_index);
        } else if (ticketSeats.contains(seat.getDisplayName())) {
            holder.iVSeat.setImageResource(R.drawable.unbook_seat_index);
        } else {
            holder.iVSeat.setImageResource(R.drawable.available_seat_index);
        }
        holder.rLSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!free) {
                    return;
                }
                // The position is read at tap time rather than captured at bind, so it stays
                // correct after items move. For a free seat at position 5, the first tap stores
                // true and reports true, and the next stores and reports false.
                int at = holder.getAdapterPosition();
                boolean selected = !selectedSeatMap.get(at);
                selectedSeatMap.put(at, selected);
                notifyItemChanged(at);
                listener.seatSelected(seat, selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return seatLayoutList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rLSeat;
        ImageView iVSeat;
        TextView tVSeat;

        ViewHolder(View itemView) {
            super(itemView);
            rLSeat = itemView.findViewById(R.id.rLSeat);
            iVSeat = itemView.findViewById(R.id.iVSeat);
            tVSeat = itemView.findViewById(R.id.tVSeat);
        }
    }
}
