/*
 * Collects booking input one row per seat, reporting every change to a MultiDetailsListener.
 * Depending on the trip's input type code, a row offers a passenger type spinner built from the
 * trip's price list, a name field, or a nested PassengerDetailAdapter list of detail fields, each
 * tagged with the seat's position. Spinner choices are kept in passengerTypes, so a row rebound
 * after scrolling shows the type chosen earlier. Listener calls carry either a price id or a name
 * through onPriceDetailChange, or a detail text through the nested adapter.
 */
package com.velvilix.roadwaystravel.customer.adapter;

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
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.listeners.MultiDetailsListener;

import java.util.ArrayList;
import java.util.List;

public class MultiDetailsAdapter extends RecyclerView.Adapter<MultiDetailsAdapter.ViewHolder> {

    private Context context;
    private TripsDto tripsDto;
    private LayoutInflater inflater;
    private List<String> seatList;
    private MultiDetailsListener listener;
    // the passenger type picked in each seat's spinner, restored when its row is bound again
    private int[] passengerTypes;

    public MultiDetailsAdapter(Context context, TripsDto tripsDto, List<String> seatList, MultiDetailsListener onMultiDetailListener) {
        this.context = context;
        this.tripsDto = tripsDto;
        this.seatList = seatList;
        this.listener = onMultiDetailListener;
        // Sized once from the seat list, so every position passed to populateSpinner must stay
        // below the seat count given here. Java zero-fills the array, so each spinner starts on
        // the prompt entry.
        passengerTypes = new int[seatList.size()];
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MultiDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_multi_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MultiDetailsAdapter.ViewHolder holder, final int position) {
        // Read on each bind: 2 shows only the detail list, 3 shows the spinner and the name field,
        // and any other value shows the spinner with the detail list.
        int inputTypeCode = tripsDto.getInputTypeCode();

        holder.tVSeatId.setText("For seat: " + seatList.get(position));

        if (inputTypeCode == 2) {
            setVisibility(holder, View.VISIBLE, View.GONE, View.GONE);
            // Every seat gets the same detail fields from the trip; only the seat position passed
            // along differs, telling the listener which seat a text belongs to.
            populatePassengerDetails(holder.rVPassengerDetails, position, tripsDto.getPassengerDetail());
        } else if (inputTypeCode == 3) {
            setVisibility(holder, View.GONE, View.VISIBLE, View.VISIBLE);
            populateSpinner(holder.spinnerPassengerType, position, tripsDto.getTicketPriceList());
            // The row's previous watcher is removed first, so a recycled row's field reports only
            // to the seat it now shows.
            holder.eTCustomerName.removeTextChangedListener(holder.nameWatcher);
            holder.nameWatcher = editTextListener(position, holder.eTCustomerName);
        } else {
            setVisibility(holder, View.VISIBLE, View.VISIBLE, View.GONE);
            populateSpinner(holder.spinnerPassengerType, position, tripsDto.getTicketPriceList());
            populatePassengerDetails(holder.rVPassengerDetails, position, tripsDto.getPassengerDetail());
        }
    }

    @Override
    public int getItemCount() {
        return seatList.size();
    }

    private void setVisibility(ViewHolder holder, int pDVisibility, int mPVisibility, int mPNameVisibility) {
        holder.rVPassengerDetails.setVisibility(pDVisibility);
        holder.lLMultiPrice.setVisibility(mPVisibility);
        holder.lLMPName.setVisibility(mPNameVisibility);
    }

    /**
     * A new adapter is set on every bind, so a recycled nested list reports under the seat
     * position it now shows.
     */
    private void populatePassengerDetails(RecyclerView rVPassengerDetails, int position, List<TripsDto.PassengerDetailBean> passengerDetail) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        PassengerDetailAdapter detailAdapter = new PassengerDetailAdapter(context, position, listener, passengerDetail);

        rVPassengerDetails.setLayoutManager(layoutManager);
        rVPassengerDetails.setAdapter(detailAdapter);
    }

    private void populateSpinner(Spinner spinner, final int itemPosition, final List<TripsDto.TicketPriceListBean> ticketPriceListBeans) {
        ArrayAdapter<String> passengerTypeAdapter = new ArrayAdapter<>(context, R.layout.row_spinner_item, getPriceList(ticketPriceListBeans));
        passengerTypeAdapter.setDropDownViewResource(R.layout.row_drop_down_spinner_item);
        spinner.setAdapter(passengerTypeAdapter);
        // The selection is restored before the listener is attached, using the index stored when
        // the user last picked an entry for this seat.
        spinner.setSelection(passengerTypes[itemPosition]);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw spinner index is stored, prompt included, because setSelection restores
                // by that same index.
                passengerTypes[itemPosition] = position;
                // the first entry is the prompt, so list entries are shifted by one
                int priceId = position > 0 ? ticketPriceListBeans.get(position - 1).getId() : -1;
                // For example, picking index 2 reports the id of price list item 1, and picking
                // the prompt reports -1; the name argument is null because only the price changed.
                listener.onPriceDetailChange(itemPosition, priceId, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds the spinner labels with the prompt at index 0 and then one label per price in list
     * order, which is the order the index-minus-one lookup in onItemSelected relies on.
     */
    private List<String> getPriceList(List<TripsDto.TicketPriceListBean> ticketPriceListBeans) {
        List<String> prices = new ArrayList<>();
        prices.add("Please select passenger type.");

        for (int i = 0; i < ticketPriceListBeans.size(); i++) {
            TripsDto.TicketPriceListBean bean = ticketPriceListBeans.get(i);
            prices.add("# " + bean.getPassengerType() + ":  Rs." + bean.getPriceInRs() + "/ $" + bean.getPriceInDollar());
        }

        return prices;
    }

    private TextWatcher editTextListener(final int itemPosition, EditText eTCustomerName) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke reports the field's full current text as the name, with -1 as
                // the price id.
                listener.onPriceDetailChange(itemPosition, -1, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        // The watcher is attached here and also returned, so onBindViewHolder can keep it in the
        // holder and remove it on the next bind.
        eTCustomerName.addTextChangedListener(watcher);
        return watcher;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVSeatId;
        /**
         * The watcher now attached to eTCustomerName, kept so the next bind can detach it; it is
         * null until the row is first bound with code 3.
         */
        TextWatcher nameWatcher;
        LinearLayout lLMPName, lLMultiPrice;
        EditText eTCustomerName;
        RecyclerView rVPassengerDetails;
        Spinner spinnerPassengerType;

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
