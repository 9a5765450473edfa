/*
 * Lists a trip's ticket prices, one row per entry, showing the passenger type and its rupee price;
 * rows are only filled in, with no click handling or callbacks.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;

import java.util.List;

public class MultiPriceAdapter extends RecyclerView.Adapter<MultiPriceAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<TripsDto.TicketPriceListBean> ticketPriceList;

    /**
     * Package-private, so only classes in this package can create it.
     */
    MultiPriceAdapter(Context context, List<TripsDto.TicketPriceListBean> ticketPriceList) {
        this.context = context;
        this.ticketPriceList = ticketPriceList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MultiPriceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_multi_price, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MultiPriceAdapter.ViewHolder holder, int position) {
        TripsDto.TicketPriceListBean priceListBean = ticketPriceList.get(position);

        holder.tVCustomerType.setText(priceListBean.getPassengerType());
        // Only the rupee price is shown, as "Rs. " plus the value, e.g. "Rs. 500"; the bean's
        // other fields are not displayed.
        holder.tVIndividualPrice.setText("Rs. " + priceListBean.getPriceInRs());
    }

    @Override
    public int getItemCount() {
        return ticketPriceList.size();
    }

    /**
     * Finds the row's views once at creation, so each bind only sets text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rLMain;
        TextView tVCustomerType;
        TextView tVIndividualPrice;

        public ViewHolder(View view) {
            super(view);
            rLMain = view.findViewById(R.id.rLMain);
            tVCustomerType = view.findViewById(R.id.tVCustomerType);
            tVIndividualPrice = view.findViewById(R.id.tVIndividualPrice);
        }
    }
}
