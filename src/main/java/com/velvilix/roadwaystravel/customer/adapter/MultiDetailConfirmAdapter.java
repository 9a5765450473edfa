/*
 * Shows a read-only confirmation list with one row per seat, laid out according to the trip's
 * input type code. Each row shows its seat, plus some mix of three sections: a passenger type and
 * price looked up by the entry's id in the trip's price list, a name, and a nested list of
 * passenger details handed to PassengerDetailConfirmAdapter. Every branch of onBindViewHolder
 * calls setVisibility, so each bind sets all three sections.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.MultiDetailDTO;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;

import java.util.List;

public class MultiDetailConfirmAdapter extends RecyclerView.Adapter<MultiDetailConfirmAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<MultiDetailDTO> multiDetailList;
    private TripsDto tripsDto;
    /**
     * Chooses the row layout: 2 shows only passenger details, 3 shows price type and name, and any
     * other value shows price type with passenger details.
     */
    private int inputTypeCode;

    /**
     * inputTypeCode is fixed for the adapter's life, so all rows share one layout.
     */
    public MultiDetailConfirmAdapter(Context context, int inputTypeCode, TripsDto tripsDto, List<MultiDetailDTO> multiDetailList) {
        this.context = context;
        this.tripsDto = tripsDto;
        this.inputTypeCode = inputTypeCode;
        this.multiDetailList = multiDetailList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MultiDetailConfirmAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_multi_detail_confirm, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MultiDetailConfirmAdapter.ViewHolder holder, int position) {
        MultiDetailDTO multiDetailDTO = multiDetailList.get(position);
        holder.tVSeatName.setText("Seat: " + multiDetailDTO.getSeat());

        if (inputTypeCode == 2) {
            setVisibility(holder, View.GONE, View.GONE, View.VISIBLE);
            setPassengerDetails(holder.rVPassengerDetailsConfirm, multiDetailDTO.getPassengerDetail());
        } else if (inputTypeCode == 3) {
            setVisibility(holder, View.VISIBLE, View.VISIBLE, View.GONE);

            holder.tVConfirmPassengerType.setText(getPriceType(multiDetailDTO.getId()));
            holder.tVConfirmPassengerName.setText(multiDetailDTO.getName());
        } else {
            setVisibility(holder, View.GONE, View.VISIBLE, View.VISIBLE);

            // Other codes show the price type but no name, so tVConfirmPassengerName is left
            // untouched here.
            holder.tVConfirmPassengerType.setText(getPriceType(multiDetailDTO.getId()));
            setPassengerDetails(holder.rVPassengerDetailsConfirm, multiDetailDTO.getPassengerDetail());
        }
    }

    @Override
    public int getItemCount() {
        return multiDetailList.size();
    }

    private void setVisibility(ViewHolder holder, int nameVisibility, int priceVisibility, int detailsVisibility) {
        holder.lLMPName.setVisibility(nameVisibility);
        holder.rLMultiPrice.setVisibility(priceVisibility);
        holder.rVPassengerDetailsConfirm.setVisibility(detailsVisibility);
    }

    /**
     * Scans the trip's price list for the first entry whose numeric id equals the parsed id. For
     * example, id "3" matching an entry of type Child priced 250 gives "Child: Rs. 250". With no
     * match it returns an empty string, and a non-numeric id throws NumberFormatException.
     */
    private String getPriceType(String id) {
        String priceType = "";

        for (int i = 0; i < tripsDto.getTicketPriceList().size(); i++) {
            TripsDto.TicketPriceListBean priceListBean = tripsDto.getTicketPriceList().get(i);

            if (priceListBean.getId() == Integer.parseInt(id)) {
                priceType = priceListBean.getPassengerType() + ": Rs. " + priceListBean.getPriceInRs();
                break;
            }
        }

        return priceType;
    }

    /**
     * A fresh layout manager and adapter are set on every bind, so the nested list reflects the
     * entry now shown, not the row's earlier content.
     */
    private void setPassengerDetails(RecyclerView rVPassengerDetails, List<MultiDetailDTO.PassengerDetailBean> passengerDetailBeans) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        PassengerDetailConfirmAdapter detailAdapter = new PassengerDetailConfirmAdapter(context, tripsDto, passengerDetailBeans);

        rVPassengerDetails.setLayoutManager(layoutManager);
        rVPassengerDetails.setAdapter(detailAdapter);
    }

    /**
     * Holds the views of row_multi_detail_confirm; the three section containers are the ones
     * setVisibility toggles.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVSeatName, tVConfirmPassengerType, tVConfirmPassengerName;
        LinearLayout lLMPName;
        RelativeLayout rLMultiPrice;
        RecyclerView rVPassengerDetailsConfirm;

        ViewHolder(View itemView) {
            super(itemView);

            lLMPName = itemView.findViewById(R.id.lLMPName);
            tVSeatName = itemView.findViewById(R.id.tVSeatName);

            rLMultiPrice = itemView.findViewById(R.id.rLMultiPrice);
            tVConfirmPassengerType = itemView.findViewById(R.id.tVConfirmPassengerType);
            tVConfirmPassengerName = itemView.findViewById(R.id.tVConfirmPassengerName);

            rVPassengerDetailsConfirm = itemView.findViewById(R.id.rVPassengerDetailsConfirm);
        }
    }
}
