/*
 * Draws a seat grid from a seat layout list and lets the user pick seats, reporting each pick and
 * un-pick to an OpSeatSelectListener. A seat whose booking status is "No" is picked with true as
 * the listener's second argument; any other seat is picked with false. Picking one kind clears
 * picks of the other kind, so the selection holds one kind at a time. selectedSeatMap keeps the
 * picked state per position, and bookCount and unBookCount count picks of each kind. The click
 * handler updates all three along with the row image, and onBindViewHolder reads the map to redraw
 * rows after a full refresh.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.listeners.OpSeatSelectListener;

import java.util.List;

public class OpSeatLayoutAdapter extends RecyclerView.Adapter<OpSeatLayoutAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private int bookCount = 0;
    private OpSeatSelectListener listener;
    private List<OpTripDto.SeatLayoutBean> seatLayoutList;
    private int unBookCount = 0;
    /**
     * The constructor fills this with false for each position. Keys are positions, so the map
     * lines up with the list only while items are not inserted, removed or moved.
     */
    private SparseBooleanArray selectedSeatMap = new SparseBooleanArray();

    public OpSeatLayoutAdapter(Context context, List<OpTripDto.SeatLayoutBean> seatLayoutList, OpSeatSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.seatLayoutList = seatLayoutList;
        inflater = LayoutInflater.from(context);
        setSelectedSeatMap();
    }

    private void setSelectedSeatMap() {
        System.out.println("seatListSize adapter:: " + this.seatLayoutList.size());
        for (int i = 0; i < this.seatLayoutList.size(); i++) {
            this.selectedSeatMap.put(i, false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = this.inflater.inflate(R.layout.row_seat_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder finalHolder, final int finalPosition) {
        final OpTripDto.SeatLayoutBean seatLayout = this.seatLayoutList.get(finalPosition);
        final String bookStatus = seatLayout.getBookingStatus();
        // "na" marks a gap in the grid. INVISIBLE keeps the cell's space so the columns stay
        // aligned, and disabling the cell stops taps on it.
        if (seatLayout.getDisplayName().equalsIgnoreCase("na")) {
            finalHolder.rLSeat.setVisibility(View.INVISIBLE);
            finalHolder.rLSeat.setEnabled(false);
        } else {
            finalHolder.rLSeat.setVisibility(View.VISIBLE);
            finalHolder.tVSeat.setText(seatLayout.getDisplayName());
            finalHolder.rLSeat.setEnabled(true);
            // A booked seat shows one of two images, chosen by whether getBookedByCustomer is
            // "Yes".
            if (bookStatus.equalsIgnoreCase("Yes")) {

                if(seatLayout.getBookedByCustomer().equals("Yes")){
                    finalHolder.iVSeat.setImageResource(R.drawable.sold_seats_image);
                    finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.white));
                }else{
                    finalHolder.iVSeat.setImageResource(R.drawable.booked_seat_index);
                    finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.black));
                }

            } else {
                finalHolder.iVSeat.setImageResource(R.drawable.available_seat_index);
                finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            // A picked seat overrides the base image: the unbook image for a booked seat, the
            // selected image for a free one.
            if (this.selectedSeatMap.get(finalPosition)) {
                if (bookStatus.equals("Yes")) {
                    finalHolder.iVSeat.setImageResource(R.drawable.unbook_seat_index);
                } else {
                    finalHolder.iVSeat.setImageResource(R.drawable.selected_seat_index);
                }
            }
        }
        finalHolder.rLSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a free seat zeroes unBookCount. Any status other than "No" is handled
                // further down as a booked seat.
                if (bookStatus.equalsIgnoreCase("No")) {
                    unBookCount = 0;
                    if (!selectedSeatMap.get(finalPosition)) {
                        finalHolder.iVSeat.setImageResource(R.drawable.selected_seat_index);
                        listener.seatSelected(seatLayout, true, true);
                        selectedSeatMap.put(finalPosition, true);
                        // The first free-seat pick after the counter was zeroed clears every other
                        // pick and redraws all rows. Example: pick free seats A and B (bookCount
                        // goes 0 then 1, so only A clears). Then tap booked seat C: bookCount
                        // drops to 0 and unBookCount is 0, so A and B are cleared and C alone
                        // stays picked.
                        if (bookCount == 0) {
                            changeDataSet(finalPosition);
                            notifyDataSetChanged();
                        }
                        bookCount = bookCount + 1;
                        return;
                    }
                    // Tapping a picked free seat again restores its available image and reports
                    // the un-pick with false as the third argument.
                    finalHolder.iVSeat.setImageResource(R.drawable.available_seat_index);
                    bookCount = bookCount - 1;
                    listener.seatSelected(seatLayout, true, false);
                    selectedSeatMap.put(finalPosition, false);
                    return;
                }
                // Mirrors the branch above, for seats whose status is not "No".
                bookCount = 0;
                if (!selectedSeatMap.get(finalPosition)) {
                    finalHolder.iVSeat.setImageResource(R.drawable.unbook_seat_index);
                    listener.seatSelected(seatLayout, false, true);
                    selectedSeatMap.put(finalPosition, true);
                    if (unBookCount == 0) {
                        changeDataSet(finalPosition);
                        notifyDataSetChanged();
                    }
                    unBookCount = unBookCount + 1;
                    return;
                }
                // Un-picking a booked seat restores the same image and text colour that
                // onBindViewHolder chooses for it.
                if(seatLayout.getBookedByCustomer().equals("Yes")){
                    finalHolder.iVSeat.setImageResource(R.drawable.sold_seats_image);
                    finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.white));
                }else{
                    finalHolder.iVSeat.setImageResource(R.drawable.booked_seat_index);
                    finalHolder.tVSeat.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
                unBookCount = unBookCount - 1;
                listener.seatSelected(seatLayout, false, false);
                selectedSeatMap.put(finalPosition, false);
            }
        });

    }


    @Override
    public int getItemCount() {
        return this.seatLayoutList.size();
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

    /**
     * Marks every position except the given one as not picked. Callers follow this with
     * notifyDataSetChanged so the rows redraw from the map.
     */
    private void changeDataSet(int position) {
        for (int i = 0; i < this.seatLayoutList.size(); i++) {
            if (position != i) {
                this.selectedSeatMap.put(i, false);
            }
        }
    }
}
