/*
 * Shows one text field per passenger detail the trip asks for, for a single seat, with the detail
 * name as the field's hint. Each field's watcher reports every change to the MultiDetailsListener.
 * The report carries the seat position fixed at construction and the field's own index, so each
 * text arrives tagged with both positions.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.listeners.MultiDetailsListener;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class PassengerDetailAdapter extends RecyclerView.Adapter<PassengerDetailAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private MultiDetailsListener listener;
    /**
     * The seat row this list belongs to, set at construction and the same for every field in the
     * list.
     */
    private int seatPosition;
    private List<TripsDto.PassengerDetailBean> passengerDetailList;

    PassengerDetailAdapter(Context context, int seatPosition, MultiDetailsListener listener, List<TripsDto.PassengerDetailBean> passengerDetailList) {
        this.listener = listener;
        this.seatPosition = seatPosition;
        inflater = LayoutInflater.from(context);
        this.passengerDetailList = passengerDetailList;
    }

    @Override
    public PassengerDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_passenger_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PassengerDetailAdapter.ViewHolder holder, final int itemPosition) {
        // The hint is the only text set on bind, taken from the detail at this index.
        holder.inputLayout.setHint(passengerDetailList.get(itemPosition).getDetail());
        // The field's previous watcher is removed first, so a recycled field reports only under
        // the index it now shows.
        holder.eTCustomerName.removeTextChangedListener(holder.watcher);
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reports seat, field index and the full current text on every change; for
                // example, typing in the second field of the first seat reports (0, 1, text).
                listener.onMultiDetailTextChange(seatPosition, itemPosition, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        holder.eTCustomerName.addTextChangedListener(holder.watcher);
    }

    @Override
    public int getItemCount() {
        return passengerDetailList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        EditText eTCustomerName;
        TextInputLayout inputLayout;
        /**
         * The watcher attached by the last bind; it is null before the first bind and replaced
         * each time the row is bound.
         */
        TextWatcher watcher;

        ViewHolder(View itemView) {
            super(itemView);
            eTCustomerName = itemView.findViewById(R.id.eTCustomerName);
            inputLayout = itemView.findViewById(R.id.inputLayout);
        }
    }
}
