/*
 * Lets users edit a trip template's drop points in place. Each row binds a point name and a ticket
 * price to EditTexts, and text watchers write every keystroke straight back into the
 * DropPointsBean of that row. The list passed to the constructor is changed directly, both by
 * those edits and by the delete confirmation, so the caller sees the changes without any copy
 * step.
 */
package com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import java.util.List;

public class DropPointAdapter extends RecyclerView.Adapter<DropPointAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list. Edits and removals here change it directly.
     */
    private List<TripTemplateDTO.DropPointsBean> dropPointList;
    private LayoutInflater inflater;

    /**
     * Field tags passed to textChangeListener. They choose which bean property a watcher updates.
     */
    private final int point = 0, price = 2;

    public DropPointAdapter(Context context, List<TripTemplateDTO.DropPointsBean> dropPointList) {
        this.context = context;
        this.dropPointList = dropPointList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_drop_point, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TripTemplateDTO.DropPointsBean dropPointsBean = dropPointList.get(position);
        // A recycled holder still has the watchers of the bean it showed before; they go before
        // setText, so filling the row does not write into that bean.
        holder.eTDropPoint.removeTextChangedListener(holder.pointWatcher);
        holder.eTDropPrice.removeTextChangedListener(holder.priceWatcher);
        // The price is an int, so it is joined with "" to make a string for setText.
        holder.eTDropPoint.setText(dropPointsBean.getPoint());
        holder.eTDropPrice.setText(dropPointsBean.getTicketPrice()+"");
        // The watchers capture this row's bean, so typing updates that bean and nothing else.
        holder.pointWatcher = textChangeListener(holder.eTDropPoint, point, dropPointsBean);
        holder.priceWatcher = textChangeListener(holder.eTDropPrice, price, dropPointsBean);

        holder.iVDeleteDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertBox = AppUtils.getAlertBox(context, "Delete DropPoint",
                        "Do you want to delete the selected Drop Point?");
                alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The bean is removed by object identity, not by the position at bind
                        // time, and notifyDataSetChanged then rebinds every row.
                        dropPointList.remove(dropPointsBean);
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
        return dropPointList.size();
    }

    /**
     * Writes the new text to the bean on every change. For the price, empty text stores 0 and any
     * other text is parsed as an int, so "150" stores 150. The watcher is returned for the holder
     * to keep.
     */
    private TextWatcher textChangeListener(final EditText editText, final int type, final TripTemplateDTO.DropPointsBean dropPointsBean) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSeq, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSeq, int i, int i1, int i2) {
                if (type == point) {
                    dropPointsBean.setPoint(charSeq.toString());
                } else if (type == price) {
                    int dropPrice = 0;
                    if (charSeq.length() > 0) {
                        dropPrice = Integer.parseInt(charSeq.toString());
                    }
                    dropPointsBean.setTicketPrice(dropPrice);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText.addTextChangedListener(watcher);
        return watcher;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        EditText eTDropPoint, eTDropPrice;
        ImageView iVDeleteDrop;
        TextWatcher pointWatcher, priceWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            eTDropPoint = itemView.findViewById(R.id.eTDropPoint);
            eTDropPrice = itemView.findViewById(R.id.eTDropPrice);
            iVDeleteDrop = itemView.findViewById(R.id.iVDeleteDrop);
        }
    }
}
