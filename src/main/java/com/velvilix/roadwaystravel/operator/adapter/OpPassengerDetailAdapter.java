/*
 * Shows one text field per passenger detail requested for a single seat, using each detail's text
 * as the field's hint. What is typed is saved by field index, so a recycled row shows it again.
 * Every change is passed to MultiDetailsListener.onMultiDetailTextChange with the seat position
 * and the field index. OpMultiDetailsAdapter creates one for each seat row it binds.
 */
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

public class OpPassengerDetailAdapter extends RecyclerView.Adapter<OpPassengerDetailAdapter.ViewHolder> {

    /**
     * Fixed per instance: every report from this adapter carries it as the seat index.
     */
    private int seatPosition;
    private LayoutInflater inflater;
    private MultiDetailsListener listener;
    private List<OpTripDto.PassengerDetailBean> passengerDetailList;
    /** What was typed in each field, shown again when its row is bound. */
    private String[] details;

    /**
     * Package-private, so only classes in this package can create it. details is sized once from
     * the detail list, and each field starts empty.
     */
    OpPassengerDetailAdapter(Context context, int seatPosition, MultiDetailsListener listener,
                                 List<OpTripDto.PassengerDetailBean> passengerDetailList) {
        this.listener = listener;
        this.seatPosition = seatPosition;
        this.inflater = LayoutInflater.from(context);
        this.passengerDetailList = passengerDetailList;
        this.details = new String[passengerDetailList.size()];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_passenger_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpPassengerDetailAdapter.ViewHolder holder, final int itemPosition) {
        // The detail's own text is the hint, so the field is labelled by what it asks for.
        holder.inputLayout.setHint(passengerDetailList.get(itemPosition).getDetail());

        // A recycled field's watcher is taken off before it shows this field's value, so one
        // edit reports under this field index only.
        holder.eTCustomerName.removeTextChangedListener(holder.watcher);
        holder.eTCustomerName.setText(details[itemPosition]);
        // The new watcher is built and added after setText, so restoring the saved value does not
        // call the listener.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "A" in field 0 of the seat at position 1 calls onMultiDetailTextChange(1,
                // 0, "A") and stores "A" in details[0].
                details[itemPosition] = s.toString();
                listener.onMultiDetailTextChange(seatPosition, itemPosition, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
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
         * Kept on the holder so the next bind can remove the watcher it added.
         */
        TextWatcher watcher;

        ViewHolder(View itemView) {
            super(itemView);
            eTCustomerName = itemView.findViewById(R.id.eTCustomerName);
            inputLayout = itemView.findViewById(R.id.inputLayout);
        }
    }
}
