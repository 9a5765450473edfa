/*
 * Draws a bus seat grid and lets the user pick up to six free seats, reporting each pick and
 * unpick to a SeatSelectedListener. Each list entry is one grid cell: a display name of "na" makes
 * an invisible gap, a booking status of "Yes" shows a booked seat, and anything else shows a free
 * seat. selectedSeatMap records per position whether a seat is picked, so a recycled row that is
 * bound again gets the selected image back. count holds how many seats are picked, and the click
 * handler built at each bind reads the current image to decide whether a tap selects or deselects.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.listeners.SeatSelectedListener;

import java.util.List;

public class SeatLayoutAdapter extends RecyclerView.Adapter<SeatLayoutAdapter.ViewHolder> {

    private Context context;
    private List<TripsDto.SeatLayoutBean> seatLayoutList;
    private LayoutInflater inflater;
    private SeatSelectedListener listener;
    /**
     * Booking status text for a taken seat, compared without regard to case.
     */
    private String yes = "Yes";
    /**
     * Number of seats currently picked. It rises on each select and falls on each deselect, and
     * the check in the click handler caps it.
     */
    private int count = 0;
    /**
     * Keyed by adapter position, not by seat, so it lines up with the seats only while the list
     * order stays fixed.
     */
    private SparseBooleanArray selectedSeatMap = new SparseBooleanArray();


    public SeatLayoutAdapter(Context context, List<TripsDto.SeatLayoutBean> seatLayoutList, SeatSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.seatLayoutList = seatLayoutList;
        this.inflater = LayoutInflater.from(context);
        // Must run after seatLayoutList is set, because it fills the map from that list's size.
        setSelectedSeatMap();
    }

    /**
     * Seeds every position with false, so a bind before any tap shows no seat as selected.
     */
    private void setSelectedSeatMap() {
        for (int i = 0; i < seatLayoutList.size(); i++) {
            selectedSeatMap.put(i, false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_seat_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder finalHolder, final int finalPosition) {

        final TripsDto.SeatLayoutBean seatLayout = seatLayoutList.get(finalPosition);
        final String bookStatus = seatLayout.getBookingStatus();

        // "na" cells are made INVISIBLE rather than GONE, so they keep their space and the grid
        // columns stay aligned.
        if (seatLayout.getDisplayName().equalsIgnoreCase("na")) {
            finalHolder.rLSeat.setVisibility(View.INVISIBLE);
            finalHolder.rLSeat.setEnabled(false);
        } else {
            finalHolder.rLSeat.setVisibility(View.VISIBLE);
            finalHolder.tVSeat.setText(seatLayout.getDisplayName());
            finalHolder.rLSeat.setEnabled(true);

            if (bookStatus.equalsIgnoreCase(yes)) {
                finalHolder.iVSeat.setImageResource(R.drawable.booked_seat);
                finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                finalHolder.iVSeat.setImageResource(R.drawable.available_seat);
                finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.black));
                // The available image is set first and only then replaced. A recycled holder that
                // showed a selected seat for another position is therefore reset, unless this
                // position is itself selected.
                if (selectedSeatMap.get(finalPosition)) {
                    finalHolder.iVSeat.setImageResource(R.drawable.selected_seat);
                }
            }
        }

        // Each bind sets a new listener that replaces the old one, so the handler always holds
        // this position's seat and status.
        finalHolder.rLSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only status "No" can toggle. "Yes" just shows the booked image again, and any
                // other status hides the cell.
                if (bookStatus.equalsIgnoreCase("No")) {
                    // Comparing drawable constant states tells whether the cell shows the
                    // available image, meaning it is not yet picked. Any other image, here the
                    // selected one, leads to a deselect.
                    if (finalHolder.iVSeat.getDrawable().getConstantState() == context.getResources()
                            .getDrawable(R.drawable.available_seat).getConstantState()) {
                        // count runs from 0 to 5 before a pick succeeds, so at most six seats can
                        // be picked. A seventh tap shows the seat_limit toast and changes nothing.
                        if (count < 6) {
                            finalHolder.iVSeat.setImageResource(R.drawable.selected_seat);
                            listener.seatSelected(seatLayout, true);
                            count++;
                            selectedSeatMap.put(finalPosition, true);
                        } else {
                            Toast.makeText(context, context.getString(R.string.seat_limit), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        finalHolder.iVSeat.setImageResource(R.drawable.available_seat);
                        listener.seatSelected(seatLayout, false);
                        // Deselecting frees one slot, so another seat can be picked after the
                        // limit was reached.
                        count--;
                        selectedSeatMap.put(finalPosition, false);
                    }
                } else if (bookStatus.equalsIgnoreCase(yes)) {
                    finalHolder.iVSeat.setImageResource(R.drawable.booked_seat);
                } else {
                    finalHolder.rLSeat.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return seatLayoutList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rLSeat;
        ImageView iVSeat;
        TextView tVSeat;

        private ViewHolder(View itemView) {
            super(itemView);
            rLSeat = itemView.findViewById(R.id.rLSeat);
            iVSeat = itemView.findViewById(R.id.iVSeat);
            tVSeat = itemView.findViewById(R.id.tVSeat);
        }
    }
}
