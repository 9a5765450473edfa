/*
 * Builds one row per selected seat for entering passenger information, in a form picked by the
 * trip's input type code. Code 2 shows a nested list of detail fields, code 3 shows a
 * passenger-type spinner and a name field, and any other code shows both the spinner and the
 * nested list. The spinner choice and the name for each seat are kept in arrays indexed by seat,
 * so they survive row recycling. Every change goes to the MultiDetailsListener with the seat
 * index, and OpPassengerDetailAdapter reports the nested fields through the same listener.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.listeners.MultiDetailsListener;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

import java.util.ArrayList;
import java.util.List;

public class OpMultiDetailsAdapter extends RecyclerView.Adapter<OpMultiDetailsAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private OpTripDto opTripDto;
    private List<String> seatList;
    private MultiDetailsListener listener;
    /**
     * The spinner's entries after the placeholder, in order: spinner index i + 1 stands for
     * element i of this list.
     */
    private List<OpTripDto.PriceListBean> selectedPriceList;
    /** The name typed for each seat, shown again when its row is bound. */
    private String[] names;
    /** The passenger type picked in each seat's spinner, restored when its row is bound again. */
    private int[] passengerTypes;

    public OpMultiDetailsAdapter(Context context, OpTripDto opTripDto, List<OpTripDto.PriceListBean> selectedPriceList,
                               List<String> seatList, MultiDetailsListener listener) {
        this.context = context;
        this.opTripDto = opTripDto;
        this.seatList = seatList;
        this.listener = listener;
        this.selectedPriceList = selectedPriceList;
        // Both arrays are sized once from the seat count, so seatList must not grow after
        // construction or a bind would index past their end.
        this.names = new String[seatList.size()];
        this.passengerTypes = new int[seatList.size()];
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public OpMultiDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_multi_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpMultiDetailsAdapter.ViewHolder holder, int position) {
        // Read on every bind, so each row shows the form for the trip's current code.
        int inputType = opTripDto.getInputTypeCode();
        holder.tVSeatId.setText("For seat: " + seatList.get(position));

        if (inputType == 2) {
            // setVisibility takes, in order, the visibility of the nested details list, the price
            // spinner block and the name block.
            setVisibility(holder, View.VISIBLE, View.GONE, View.GONE);
            // Each bind attaches a new OpPassengerDetailAdapter. It is given this seat's position,
            // so the text typed in its fields is reported against this seat.
            populatePassengerDetails(holder.rVPassengerDetails, position, opTripDto.getPassengerDetail());
        } else {
            if (inputType == 3) {
                setVisibility(holder, View.GONE, View.VISIBLE, View.VISIBLE);
                populateSpinner(holder.spinnerPassengerType, position, selectedPriceList);
                // A recycled row's watcher is taken off before the field shows this seat's name,
                // so only this seat's watcher reports what is typed.
                holder.eTCustomerName.removeTextChangedListener(holder.nameWatcher);
                holder.eTCustomerName.setText(names[position]);
                // editTextListener adds the watcher only after setText has restored the saved
                // name, so restoring it does not report a change.
                holder.nameWatcher = editTextListener(position, holder.eTCustomerName);
            } else {
                // Any code other than 2 or 3 shows both the spinner and the nested details.
                setVisibility(holder, View.VISIBLE, View.VISIBLE, View.GONE);
                populateSpinner(holder.spinnerPassengerType, position, selectedPriceList);
                populatePassengerDetails(holder.rVPassengerDetails, position, opTripDto.getPassengerDetail());
            }
        }
    }

    @Override
    public int getItemCount() {
        return seatList.size();
    }

    private void setVisibility(ViewHolder holder, int rVPassDetails, int lLMultiPrice, int lLMPName) {
        holder.rVPassengerDetails.setVisibility(rVPassDetails);
        holder.lLMultiPrice.setVisibility(lLMultiPrice);
        holder.lLMPName.setVisibility(lLMPName);
    }

    private void populatePassengerDetails(RecyclerView recyclerView, int seatPosition, List<OpTripDto.PassengerDetailBean> passengerDetailList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new OpPassengerDetailAdapter(context, seatPosition, listener, passengerDetailList));
    }

    private void populateSpinner(Spinner spinner, final int itemPosition, final List<OpTripDto.PriceListBean> list) {
        // getPriceList puts a placeholder at index 0, so the spinner has one more entry than the
        // price list.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.row_spinner_item, getPriceList(list));
        arrayAdapter.setDropDownViewResource(R.layout.row_drop_down_spinner_item);
        spinner.setAdapter(arrayAdapter);
        // A seat never chosen has 0 in passengerTypes, so it shows the placeholder. A seat bound
        // again returns to the type picked before.
        spinner.setSelection(passengerTypes[itemPosition]);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                passengerTypes[itemPosition] = position;
                // Index 0 is the placeholder and maps to id -1. Index 2 maps to element 1 of the
                // list and sends that element's id.
                int selectedId = position > 0 ? list.get(position - 1).getId() : -1;
                // The listener is also called when the spinner sets its initial selection: -1 on a
                // seat's first bind, the kept type when its row is bound again.
                listener.onPriceDetailChange(itemPosition, selectedId, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds the labels for the spinner. A type "Child" priced Rs 500 and $4 becomes "# Child:
     * Rs.500/ $4", with the placeholder first.
     */
    private List<String> getPriceList(List<OpTripDto.PriceListBean> priceList) {
        List<String> list = new ArrayList<>();
        list.add("Please select passenger type.");
        for (int i = 0; i < priceList.size(); i++) {
            OpTripDto.PriceListBean bean = priceList.get(i);
            list.add("# " + bean.getPassengerType() + ":  Rs." + bean.getPriceInRs() + "/ $" + bean.getPriceInDollar());
        }
        return list;
    }

    /**
     * Adds the watcher and returns it, so the holder can remove it on the next bind. Name changes
     * report id -1 with the typed text, while the spinner reports its id with a null name.
     */
    private TextWatcher editTextListener(final int itemPosition, EditText eT) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every character change, so the saved name and the report always match
                // the field's full current text.
                names[itemPosition] = s.toString();
                listener.onPriceDetailChange(itemPosition, -1, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        eT.addTextChangedListener(watcher);
        return watcher;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVSeatId;
        LinearLayout lLMPName, lLMultiPrice;
        EditText eTCustomerName;
        Spinner spinnerPassengerType;
        RecyclerView rVPassengerDetails;
        /**
         * Set only by the code-3 branch, so it is removed before a new one is attached and one
         * field never carries two watchers.
         */
        TextWatcher nameWatcher;

        ViewHolder(View itemView) {
            super(itemView);
            tVSeatId = itemView.findViewById(R.id.tVSeatId);
            lLMPName = itemView.findViewById(R.id.lLMPName);
            lLMultiPrice = itemView.findViewById(R.id.lLMultiPrice);
            eTCustomerName = itemView.findViewById(R.id.eTCustomerName);
            rVPassengerDetails = itemView.findViewById(R.id.rVPassengerDetails);
            spinnerPassengerType = itemView.findViewById(R.id.spinnerPassengerType);
        }
    }
}
