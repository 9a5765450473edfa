/*
 * Shows a list of trip dates as a RecyclerView, one TextView per date, coloured by each date's
 * availability flag. TemplateSetupAdapter builds one for the date dialog it opens from a template
 * row. The list is kept by reference, so the item count and each bind read whatever that list
 * holds at the time.
 */
package com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;

import java.util.List;

public class TemplateDateAdapter extends RecyclerView.Adapter<TemplateDateAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<TripTemplateDTO.TripAvailableDatesBean> dateList;

    public TemplateDateAdapter(Context context, List<TripTemplateDTO.TripAvailableDatesBean> dateList) {
        this.context = context;
        this.dateList = dateList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = this.inflater.inflate(R.layout.row_trip_dates, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TripTemplateDTO.TripAvailableDatesBean tripDate = this.dateList.get(position);
        holder.tVDate.setText(tripDate.getDate());
        // Both branches set a colour because row views are recycled. Without the else branch, an
        // unavailable date could keep the primary colour left over from an earlier available date.
        if (tripDate.isAvailable()) {
            holder.tVDate.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.tVDate.setTextColor(ContextCompat.getColor(context,R.color.red));
        }
    }


    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so the dialog grid stays blank.
        return this.dateList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVDate;

        public ViewHolder(View itemView) {
            super(itemView);

            tVDate = itemView.findViewById(R.id.tVDate);
        }
    }
}
