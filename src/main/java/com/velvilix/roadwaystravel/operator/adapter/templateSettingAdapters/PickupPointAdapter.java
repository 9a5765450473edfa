/*
 * Lets users edit a trip template's pickup points in place. Each row binds the point name, time,
 * route flag and route price to its bean. Text watchers copy edits back as the user types, a
 * checkbox shows or hides the price field and sets the flag to match, and tapping the time field
 * opens a 12-hour time picker whose formatted result goes through the time watcher into the bean.
 * Deletion asks for confirmation and then removes the entry from the caller's list directly.
 */
package com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.List;

public class PickupPointAdapter extends RecyclerView.Adapter<PickupPointAdapter.ViewHolder> {

    private Context context;
    private List<TripTemplateDTO.PickupPointsBean> pickupList;
    private LayoutInflater inflater;

    /**
     * Field tags passed to textChangeListener to choose the bean property each watcher writes.
     */
    private final int point = 0, time = 1, price = 2;

    public PickupPointAdapter(Context context, List<TripTemplateDTO.PickupPointsBean> pickupList) {
        this.context = context;
        this.pickupList = pickupList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_extend_pickup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TripTemplateDTO.PickupPointsBean pickupPoints = pickupList.get(position);
        // A recycled holder still has the watchers and checkbox listener of the bean it showed
        // before; they go before the views are filled, so filling does not write into that bean.
        holder.eTTime.removeTextChangedListener(holder.timeWatcher);
        holder.eTRoutePrice.removeTextChangedListener(holder.priceWatcher);
        holder.eTPickupPoint.removeTextChangedListener(holder.pointWatcher);
        holder.cBRouteFlag.setOnCheckedChangeListener(null);
        holder.eTTime.setText(pickupPoints.getTime());
        holder.eTPickupPoint.setText(pickupPoints.getPoint());
        holder.cBRouteFlag.setChecked(pickupPoints.isRouteFlg());
        holder.eTRoutePrice.setText(pickupPoints.getTicketPrice()+"");
        // The price input is shown only when the route flag is set.
        holder.iLRoutePrice.setVisibility(pickupPoints.isRouteFlg() ? View.VISIBLE : View.GONE);
        holder.timeWatcher = textChangeListener(holder.eTTime, time, pickupPoints);
        holder.priceWatcher = textChangeListener(holder.eTRoutePrice, price, pickupPoints);
        holder.pointWatcher = textChangeListener(holder.eTPickupPoint, point, pickupPoints);

        // The time field is filled from the picker, and the time watcher then stores the formatted
        // string in the bean.
        holder.eTTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHourPicker(holder.eTTime);
            }
        });

        // The listener flips the current visibility of the price field instead of reading
        // isChecked, and stores the new visibility as the route flag, so a visible field means the
        // flag is true.
        holder.cBRouteFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isVisible = holder.iLRoutePrice.getVisibility() == View.VISIBLE;
                holder.iLRoutePrice.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                pickupPoints.setRouteFlg(!isVisible);
            }
        });

        holder.iVDeletePickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertBox = AppUtils.getAlertBox(context, "Delete PickupPoint",
                        "Do you want to delete the selected Pickup Point?");
                alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The position captured at bind time is removed, and notifyDataSetChanged
                        // rebinds all rows.
                        pickupList.remove(position);
                        notifyDataSetChanged();
                    }
                });
                alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alertBox.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return pickupList.size();
    }

    /**
     * Same pattern as the drop-point watcher, plus a time case that stores the text as it is. For
     * the price, empty text stores 0 and anything else is parsed as an int. The watcher is returned
     * for the holder to keep.
     */
    private TextWatcher textChangeListener(final EditText editText, final int type, final TripTemplateDTO.PickupPointsBean pickupPointsBean) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSeq, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSeq, int i, int i1, int i2) {
                if (type == point) {
                    pickupPointsBean.setPoint(charSeq.toString());
                } else if (type == time) {
                    pickupPointsBean.setTime(charSeq.toString());
                } else if (type == price) {
                    int pickupPrice = 0;
                    if (charSeq.length() > 0) {
                        pickupPrice = Integer.parseInt(charSeq.toString());
                    }
                    pickupPointsBean.setTicketPrice(pickupPrice);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText.addTextChangedListener(watcher);
        return watcher;
    }

    /**
     * Opens a picker preset to the current hour and minute in 12-hour mode, and writes the chosen
     * time as "hh:mm AM/PM".
     */
    private void showHourPicker(final EditText editText) {
        final Calendar myCalender = Calendar.getInstance();
        int hour = myCalender.get(Calendar.HOUR_OF_DAY);
        int minute = myCalender.get(Calendar.MINUTE);
        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // The time is written only while the picker view is shown.
                if (view.isShown()) {
                    myCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalender.set(Calendar.MINUTE, minuteOfHour);
                    // Hours above 12 are reduced by 12, and each part is zero-padded to two
                    // digits. For example, 14:05 becomes "02:05 PM", 12:30 becomes "12:30 PM", and
                    // 0:07 becomes "00:07 AM".
                    int hour = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;
                    String hourName = hour >= 10 ? "" + hour : "0" + hour;
                    String minName = minuteOfHour >= 10 ? "" + minuteOfHour : "0" + minuteOfHour;
                    editText.setText(hourName + ":" + minName + (hourOfDay >= 12 ? " PM" : " AM"));
                }
            }
        };
        TimePickerDialog dialog = new TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                myTimeListener, hour, minute, false);
        dialog.setTitle("Choose Time:");
        // A transparent window background means the holo dialog theme draws the picker without the
        // default window frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Caches each row's input views. iLRoutePrice is the layout whose visibility is toggled, and
     * eTRoutePrice inside it holds the price.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox cBRouteFlag;
        TextInputLayout iLRoutePrice;
        EditText eTPickupPoint, eTRoutePrice, eTTime;
        ImageView iVDeletePickup;
        TextWatcher pointWatcher, priceWatcher, timeWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            eTTime = itemView.findViewById(R.id.eTTime);
            cBRouteFlag = itemView.findViewById(R.id.cBRouteFlag);
            iLRoutePrice = itemView.findViewById(R.id.iLRoutePrice);
            eTRoutePrice = itemView.findViewById(R.id.eTRoutePrice);
            eTPickupPoint = itemView.findViewById(R.id.eTPickupPoint);
            iVDeletePickup = itemView.findViewById(R.id.iVDeletePickup);
        }
    }
}
