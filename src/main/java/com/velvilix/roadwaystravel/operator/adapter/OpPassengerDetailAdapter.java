package com.velvilix.roadwaystravel.operator.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.listeners.MultiDetailsListener;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

/**
 * Shows one input field per passenger detail for a single seat and forwards each edit tagged with
 * that seat and field index.
 */
public class OpPassengerDetailAdapter extends RecyclerView.Adapter<OpPassengerDetailAdapter.ViewHolder> {

    private int seatPosition;
    private LayoutInflater inflater;
    private MultiDetailsListener listener;
    private List<OpTripDto.PassengerDetailBean> passengerDetailList;

    OpPassengerDetailAdapter(Context context, int seatPosition, MultiDetailsListener listener,
                                 List<OpTripDto.PassengerDetailBean> passengerDetailList) {
        this.listener = listener;
        this.seatPosition = seatPosition;
        this.inflater = LayoutInflater.from(context);
        this.passengerDetailList = passengerDetailList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_passenger_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpPassengerDetailAdapter.ViewHolder holder, final int itemPosition) {
        // The hint is the only per field text; the entered value is not restored on rebind, so
        // recycled fields keep what was typed earlier.
        holder.inputLayout.setHint(passengerDetailList.get(itemPosition).getDetail());

        // A new watcher is added on each bind without removing old ones, so after recycling one
        // edit can report under several field indexes.
        holder.eTCustomerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onMultiDetailTextChange(seatPosition, itemPosition, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return passengerDetailList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        EditText eTCustomerName;
        TextInputLayout inputLayout;

        ViewHolder(View itemView) {
            super(itemView);
            eTCustomerName = itemView.findViewById(R.id.eTCustomerName);
            inputLayout = itemView.findViewById(R.id.inputLayout);
        }
    }
}
