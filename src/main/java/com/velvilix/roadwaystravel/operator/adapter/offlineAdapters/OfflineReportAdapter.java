/*
 * Lists the passengers of an offline trip, one row each, using row_offline_report. Each row shows
 * price, name with contact number, seat numbers, discount and drop point from the
 * PassengerDetailBean at that position. The trip object is stored at construction, but binding
 * reads only the passenger list, whose size also sets the row count.
 */
package com.velvilix.roadwaystravel.operator.adapter.offlineAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

import java.util.List;

public class OfflineReportAdapter extends RecyclerView.Adapter<OfflineReportAdapter.ViewHolder> {

    private Context context;
    private OpTripDto tripsDTO;
    private LayoutInflater inflater;
    /**
     * Passengers to show, held by reference. The row count and every bind both read this list.
     */
    private List<OfflineTransactionDTO.PassengerDetailBean> list;


    public OfflineReportAdapter(Context context, OpTripDto tripsDTO,
                                List<OfflineTransactionDTO.PassengerDetailBean> list
    ) {
       this.list = list;
       this.context       = context;
       this.tripsDTO      = tripsDTO;
       this.inflater      = LayoutInflater.from(context);
    }

    @Override
    public OfflineReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_offline_report, parent, false);
        return new OfflineReportAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflineReportAdapter.ViewHolder holder, int position) {

        OfflineTransactionDTO.PassengerDetailBean passenger = list.get(position);
        // Price and discount are appended to "" so setText receives text rather than a number.
        holder.tVPrice.setText(passenger.getPrice()+"");
        holder.passenger.setText(passenger.getName() + " (" + passenger.getContactNumber() + ")");
        // Each seat is followed by ", ", and the last two characters are cut off. For example,
        // seats 4 and 5 build "4, 5, " and show "4, 5".
        String seat_num = "";
        for (int i = 0; i < passenger.getSeat().size(); i++) {
            seat_num = seat_num + passenger.getSeat().get(i) + ", ";
        }
        holder.seat_number.setText(seat_num.substring(0,seat_num.length()-2));

        holder.tVDiscount.setText(passenger.getDiscount()+"");
        // The view named boarding_point is filled from the drop point value.
        holder.boarding_point.setText(passenger.getDropPoint());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tVPrice, passenger, seat_number, tVDiscount,boarding_point;

        public ViewHolder(View view) {
            super(view);
            tVPrice       = view.findViewById(R.id.tVPrice);
            passenger     = view.findViewById(R.id.passenger);
            seat_number   = view.findViewById(R.id.seat_number);
            tVDiscount    = view.findViewById(R.id.tVDiscount);
            boarding_point = view.findViewById(R.id.boarding_point);
        }
    }
}
