/*
 * Shows one confirmation row per passenger detail the user entered, pairing each entered value
 * with a label. The label is looked up by id in the trip's passenger detail definitions through
 * getDetailType, and the value comes from the entry itself. Both lists are held as passed, and
 * every bind reads them again.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.MultiDetailDTO;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;

import java.util.List;

public class PassengerDetailConfirmAdapter extends RecyclerView.Adapter<PassengerDetailConfirmAdapter.ViewHolder> {


    private LayoutInflater inflater;
    private List<MultiDetailDTO.PassengerDetailBean> passengerDetailList;
    private TripsDto tripsDto;

    /**
     * Package-private, so only code in this package can build it. The inflater is taken once from
     * the given context and reused for every row.
     */
    PassengerDetailConfirmAdapter(Context context, TripsDto tripsDto, List<MultiDetailDTO.PassengerDetailBean> passengerDetailList) {
        this.tripsDto = tripsDto;
        this.passengerDetailList = passengerDetailList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_confirm_passenger_detail, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MultiDetailDTO.PassengerDetailBean passenger = passengerDetailList.get(position);
        // The entry's id selects its label. An id with no matching definition gives an empty
        // label, while the value is still shown.
        holder.tVDetailName.setText(getDetailType(passenger.getId()));
        holder.tVDetailValue.setText(passenger.getDetail());
    }

    @Override
    public int getItemCount() {
        return passengerDetailList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tVDetailName, tVDetailValue;

        public ViewHolder(View itemView) {
            super(itemView);
            tVDetailName = itemView.findViewById(R.id.tVDetailName);
            tVDetailValue = itemView.findViewById(R.id.tVDetailValue);
        }
    }

    /**
     * Scans the trip's definitions in order and returns the text of the first one whose id equals
     * the given id, so with duplicate ids the earliest wins. For example, definitions with ids [3,
     * 7] and an id of 7 return the second definition's text. The scan runs once per bound row.
     */
    private String getDetailType(long id) {
        for (int i = 0; i < tripsDto.getPassengerDetail().size(); i++) {
            TripsDto.PassengerDetailBean passengerDetailBean = tripsDto.getPassengerDetail().get(i);
            if (passengerDetailBean.getId() == id) {
                return passengerDetailBean.getDetail();
            }
        }
        return "";
    }
}
