/*
 * Shows one row per trip template with its route, bus name, available-trip count, bus type,
 * departure time and an icon chosen from the bus type name. Each row has three tap targets. One
 * opens a dialog that lists the template's dates in a three-column grid through
 * TemplateDateAdapter. One starts AddImageActivity. One starts ExtendTripActivity, but only when
 * the trip-extend role check passes. Both activities receive two intent extras: the operator given
 * to the constructor and the row's template. getImageSource turns the bus type name into one of
 * the drawables held in busesImages.
 */
package com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.AddImageActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.ExtendTripActivity;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import java.util.List;

public class TemplateSetupAdapter extends RecyclerView.Adapter<TemplateSetupAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * getImageSource uses hard-coded indexes into this array, so inserting or reordering entries
     * changes which picture each bus type gets.
     */
    private int[] busesImages = {R.drawable.hiace, R.drawable.winger, R.drawable.sumo,R.drawable.tatasumo,R.drawable.ecovan
            , R.drawable.prime_ac_deluxe, R.drawable.ac_deluxe, R.drawable.deluxe,R.drawable.normal,R.drawable.volvo,R.drawable.semi_deluxe};
    private OperatorDTO.OperatorsBean selectedOp;
    private List<TripTemplateDTO> templateDTOList;

    public TemplateSetupAdapter(Context context, List<TripTemplateDTO> list, OperatorDTO.OperatorsBean selectedOp) {
        this.context = context;
        this.selectedOp = selectedOp;
        this.templateDTOList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = this.inflater.inflate(R.layout.row_template_setup, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // dto is final so the click listeners below can capture it. All three listeners are
        // replaced on every bind, so a recycled row always acts on the template it currently
        // shows.
        final TripTemplateDTO dto = this.templateDTOList.get(position);
        holder.tVRoute.setText(dto.getRoute().getName());
        holder.tVOperator.setText(dto.getBusName().getName());
        // Appending an empty string turns the numeric count into text, so setText shows the number
        // instead of treating it as a string resource id.
        holder.tVTripNumber.setText(dto.getAvailableTripsCount()+"");
        holder.tVVehicleType.setText(dto.getBusType().getName());
        holder.tVDepartureTime.setText(dto.getDepartureTime());
        // getImageSource needs a non-null bus type name, since it calls methods on that name.
        holder.iVTripsIcon.setImageResource(getImageSource(dto.getBusType().getName()));

        holder.iVDates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is inflated with no parent because it goes into an AlertDialog, not
                // into the list. A new grid, adapter and dialog are built on every tap.
                View dateView = inflater.inflate(R.layout.layout_template_dates, null);
                RecyclerView recyclerView = dateView.findViewById(R.id.rVDates);
                // Lays the dates out three to a row.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                TemplateDateAdapter dateAdapter = new TemplateDateAdapter(context, dto.getTripAvailableDates());
                recyclerView.setAdapter(dateAdapter);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dateView);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        holder.iVImageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddImageActivity.class);
                // Extras are looked up by string key, so renaming a key here changes what the
                // started screen receives.
                intent.putExtra("operatorDTO",selectedOp);
                intent.putExtra("template",dto);
                context.startActivity(intent);
            }
        });
        holder.iVExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The role is checked at tap time, not at bind time. If the check fails, an info
                // alert is shown instead of opening the screen.
                if (AppUtils.checkRoleExists(context, RoleEnum.TRIP_EXTEND.getRoleVal())) {
                    Intent intent = new Intent(context, ExtendTripActivity.class);
                    intent.putExtra("operatorDTO",selectedOp);
                    intent.putExtra("template",dto);
                    context.startActivity(intent);
                } else {
                    AppUtils.showAlertBox(context,"Info!","You are not authorized to extend trips. Please contact head office.");
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return this.templateDTOList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVRoute;
        ImageView iVDates, iVExpand;
        TextView tVOperator;
        ImageView iVTripsIcon;
        TextView tVTripNumber;
        TextView tVVehicleType;
        ImageView iVImageSetting;
        TextView tVDepartureTime;
        public ViewHolder(View itemView) {
            super(itemView);
            tVRoute = itemView.findViewById(R.id.tVRoute);
            iVDates = itemView.findViewById(R.id.iVDates);
            iVExpand = itemView.findViewById(R.id.iVExpand);
            tVOperator = itemView.findViewById(R.id.tVOperator);
            iVTripsIcon = itemView.findViewById(R.id.iVTripsIcon);
            tVTripNumber = itemView.findViewById(R.id.tVTripNumber);
            tVVehicleType = itemView.findViewById(R.id.tVVehicleType);
            iVImageSetting = itemView.findViewById(R.id.iVImageSetting);
            tVDepartureTime = itemView.findViewById(R.id.tVDepartureTime);
        }
    }
    /**
     * Exact names are compared first, ignoring case; substrings are checked next, with case. The
     * branches run in order and the first match wins. Anything unmatched gets index 10, the same
     * picture as "Semi Deluxe". For example, "VOLVO" matches the Volvo branch and returns index 9.
     * "Volvo Sleeper" matches no branch and falls through to index 10. "Force Haice" passes the
     * substring test and returns index 0.
     */
    private int getImageSource(String value) {
        if (value.equalsIgnoreCase("Ac Deluxe")) {
            return busesImages[6];
        }else if (value.equalsIgnoreCase("Deluxe")) {
            return busesImages[7];
        }else if (value.equalsIgnoreCase("Volvo")) {
            return busesImages[9];
        }else if (value.equalsIgnoreCase("Semi Deluxe")) {
            return busesImages[10];
        }else if (value.equalsIgnoreCase("Prime AC Deluxe")) {
            return busesImages[5];
        }else if (value.equalsIgnoreCase("Normal")) {
            return busesImages[8];
        }else if (value.contains("Hiace") || value.contains("Haice")) {
            return busesImages[0];
        }else if (value.contains("Winger")) {
            return busesImages[1];
        }else if (value.contains("TataSumo")) {
            // checked before "Sumo", which it contains
            return busesImages[3];
        }else if (value.contains("Sumo")) {
            return busesImages[2];
        }else if (value.contains("Ecovan")) {
            return busesImages[4];
        }
        return busesImages[10];
    }
}
