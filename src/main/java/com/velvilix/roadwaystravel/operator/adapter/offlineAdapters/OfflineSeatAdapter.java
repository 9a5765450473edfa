/*
 * Draws a seat grid where open seats and offline-booked seats can be picked, and reports each pick
 * or unpick to an OpSeatSelectListener. Each bind chooses an icon from the seat's booking status,
 * its offline-booked flag and whether its position is marked in selectedSeatMap. It then attaches
 * a click handler that toggles that mark. Two counters track picks of each seat kind. The first
 * pick of a kind clears every other mark and redraws the grid.
 */
package com.velvilix.roadwaystravel.operator.adapter.offlineAdapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.listeners.OpSeatSelectListener;

import java.util.List;

public class OfflineSeatAdapter extends RecyclerView.Adapter<OfflineSeatAdapter.ViewHolder> {

    /**
     * Status value marking a seat as already booked, compared ignoring case.
     */
    private String yes = "Yes";
    /**
     * Pick counts for open seats and for offline-booked seats. A click on either kind resets the
     * other kind's count to 0.
     */
    private int bookCount = 0, unBookCount = 0;
    private Context context;
    private LayoutInflater inflater;
    private OpSeatSelectListener listener;
    /**
     * Positions currently picked. A position never put reads as false.
     */
    private SparseBooleanArray selectedSeatMap = new SparseBooleanArray();
    private List<OpTripDto.SeatLayoutBean> seatList;

    public OfflineSeatAdapter(Context context, List<OpTripDto.SeatLayoutBean> seatList, OpSeatSelectListener listener) {
        this.context    = context;
        this.seatList   = seatList;
        this.listener   = listener;
        this.inflater   = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_seat_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder finalHolder, int finalPosition) {

        OpTripDto.SeatLayoutBean seatLayout = seatList.get(finalPosition);
        String bookStatus = seatLayout.getBookingStatus();
        // "na" marks an empty grid slot. It is made invisible so it still fills its grid cell, and
        // disabled so it takes no taps.
        if (seatLayout.getDisplayName().equalsIgnoreCase("na")) {
            finalHolder.rLSeat.setVisibility(View.INVISIBLE);
            finalHolder.rLSeat.setEnabled(false);
        } else {
            finalHolder.rLSeat.setVisibility(View.VISIBLE);
            finalHolder.tVSeat.setText(seatLayout.getDisplayName());
            finalHolder.rLSeat.setEnabled(true);

            // Base icon: booked seats get the booked index icon with black text, offline-booked
            // seats get booked_seat with white text, and the rest get the available icon.
            if (bookStatus.equalsIgnoreCase(yes)) {
                finalHolder.iVSeat.setImageResource(R.drawable.booked_seat_index);
                finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                if (seatLayout.getOfflineBook()) {
                    finalHolder.iVSeat.setImageResource(R.drawable.booked_seat);
                    finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    finalHolder.iVSeat.setImageResource(R.drawable.available_seat_index);
                    finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
            }

            // A picked seat overrides only the icon: the unbook icon if offline-booked, the
            // selected icon otherwise.
            if (selectedSeatMap.get(finalPosition)) {
                if (seatLayout.getOfflineBook()) {
                    finalHolder.iVSeat.setImageResource(R.drawable.unbook_seat_index);
                } else {
                    finalHolder.iVSeat.setImageResource(R.drawable.selected_seat_index);
                }
            }
        }

        finalHolder.rLSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only seats whose status is "No" react. Any other status just redraws the booked
                // look.
                if (bookStatus.equalsIgnoreCase("No")) {

                    System.out.println("isBookedOffline:: " + seatLayout.getOfflineBook());

                    // Open seat: resets the other kind's count, toggles the mark and calls the
                    // listener with true as the second argument. The third argument is true on
                    // pick and false on unpick.
                    if (!seatLayout.getOfflineBook()) {

                        unBookCount = 0;
                        if (!selectedSeatMap.get(finalPosition)) {

                            finalHolder.iVSeat.setImageResource(R.drawable.selected_seat_index);
                            listener.seatSelected(seatLayout, true, true);
                            selectedSeatMap.put(finalPosition, true);

                            // On the first open-seat pick, every other mark is cleared and the
                            // whole grid is redrawn. This includes picks of offline-booked seats.
                            // The clicked seat was marked just before, so it survives the clear.
                            if (bookCount == 0) {
                                changeDataSet(finalPosition);
                                notifyDataSetChanged();
                            }
                            bookCount++;

                        } else {

                            finalHolder.iVSeat.setImageResource(R.drawable.available_seat_index);
                            bookCount--;
                            listener.seatSelected(seatLayout, true, false);
                            selectedSeatMap.put(finalPosition, false);
                        }
                    } else {

                        // Offline-booked seat: mirrors the branch above, with false as the
                        // listener's second argument and the unbook icon. Unpicking restores
                        // booked_seat with white text.
                        bookCount = 0;
                        if (!selectedSeatMap.get(finalPosition)) {

                            finalHolder.iVSeat.setImageResource(R.drawable.unbook_seat_index);
                            listener.seatSelected(seatLayout, false, true);
                            selectedSeatMap.put(finalPosition, true);

                            if (unBookCount == 0) {
                                changeDataSet(finalPosition);
                                notifyDataSetChanged();
                            }
                            unBookCount++;

                        } else {
                            finalHolder.iVSeat.setImageResource(R.drawable.booked_seat);
                            finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.white));
                            unBookCount--;
                            listener.seatSelected(seatLayout, false, false);
                            selectedSeatMap.put(finalPosition, false);
                        }
                    }
                } else {
                    finalHolder.iVSeat.setImageResource(R.drawable.booked_seat_index);
                    finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return seatList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rLSeat;
        ImageView iVSeat;
        TextView tVSeat;

        private ViewHolder(View view) {
            super(view);
            rLSeat      = view.findViewById(R.id.rLSeat);
            iVSeat      = view.findViewById(R.id.iVSeat);
            tVSeat      = view.findViewById(R.id.tVSeat);
        }
    }

    /**
     * Marks every position except the given one as unpicked and leaves the given one as is. For
     * example, with 5 seats and position 2, positions 0, 1, 3 and 4 become false.
     */
    private void changeDataSet(int position) {
        for (int i = 0; i < seatList.size(); i++) {
            if (position != i) {
                selectedSeatMap.put(i, false);
            }
        }
    }

}
