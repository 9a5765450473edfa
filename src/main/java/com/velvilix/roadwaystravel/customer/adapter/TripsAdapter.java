/*
 * Shows a list of bus trips as cards in a RecyclerView and opens a detail dialog for one trip.
 * onBindViewHolder fills each card from a TripsDto using the helpers getAmenities,
 * getAvailableSeatCount and getImageSource, and showBusDetails reuses the amenity and seat helpers
 * to fill its dialog. Tapping the details card or the see-prices text opens that dialog, while
 * tapping the whole card hands the trip to the TripSelectedListener. The dialog fills its image
 * slider through setBusImages and, for trips with several prices, a price list through
 * setMultiPriceDetails.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customViews.CircleViewPageIndicator;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.listeners.TripSelectedListener;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.ImageUtil;

import java.util.List;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private TripSelectedListener listener;
    private List<TripsDto> tripsDtoList;
    /**
     * Drawables picked by position in getImageSource; index 6 and index 11 hold the same ac_deluxe
     * image, so the fallback shows the Ac Deluxe picture.
     */
    private int busesImages[] = {
            R.drawable.hiace,
            R.drawable.winger,
            R.drawable.sumo,
            R.drawable.tatasumo,
            R.drawable.ecovan,
            R.drawable.prime_ac_deluxe,
            R.drawable.ac_deluxe, R.drawable.deluxe,
            R.drawable.normal, R.drawable.volvo,
            R.drawable.semi_deluxe, R.drawable.ac_deluxe
    };


    /**
     * The list reference is stored as given, and one inflater made from the context serves both
     * the rows and the detail dialogs.
     */
    public TripsAdapter(Context context, List<TripsDto> tripsDtoList, TripSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.tripsDtoList = tripsDtoList;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are read correctly.
        View view = layoutInflater.inflate(R.layout.row_trips_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TripsDto tripsDto = tripsDtoList.get(position);
        holder.tVBusType.setText(tripsDto.getBusType());
        holder.tVOperator.setText(tripsDto.getOperator());
        holder.tVDepartureTime.setText(tripsDto.getDepartureTime());
        holder.tVAmenities.setText(getAmenities(tripsDto.getAmenities()));
        holder.tVAvailableSeats.setText(getAvailableSeatCount(tripsDto.getSeatLayout()));
        // A face image from the trip takes priority; with none, the card falls back to a bundled
        // drawable chosen from the bus type.
        if (AppUtils.isEmpty(tripsDto.getFaceImage()))
            holder.iVVehicleType.setImageResource(getImageSource(tripsDto.getBusType()));
        else
            ImageUtil.showNetworkImage(context, tripsDto.getFaceImage(), holder.iVVehicleType);
        // Both branches set both views' visibility because a recycled holder keeps whatever the
        // previous trip left; a multi-price trip hides the single price and shows the see-prices
        // link instead.
        if (tripsDto.isMultiPrice()) {
            holder.lLTicketPrice.setVisibility(View.GONE);
            holder.tVSeePrices.setVisibility(View.VISIBLE);
        } else {
            holder.tVSeePrices.setVisibility(View.GONE);
            holder.lLTicketPrice.setVisibility(View.VISIBLE);
            holder.tVTicketPrice.setText(String.valueOf(tripsDto.getTicketPrice()));
        }


        // Listeners are set again on each bind so they capture this position's trip rather than
        // one bound earlier to the same recycled holder.
        holder.cVDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBusDetails(tripsDto);
            }
        });

        holder.tVSeePrices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBusDetails(tripsDto);
            }
        });

        holder.cVWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every whole-card tap in this adapter passes false as the first argument along
                // with the trip.
                listener.onTripSelected(false, tripsDto);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tripsDtoList.size();
    }

    /**
     * Each amenity is followed by the separator, so ["AC", "WiFi"] gives "AC  |  WiFi  |  " and an
     * empty list gives an empty string.
     */
    private String getAmenities(List<String> amenitiesList) {
        String amenties = "";
        for (int i = 0; i < amenitiesList.size(); i++) {
            amenties += amenitiesList.get(i) + "  |  ";
        }
        return amenties;
    }

    /**
     * Counts seats whose booking status is "No" in any letter case as free; statuses No, Yes, no
     * give 2, followed by a space and the seatsAvailable string.
     */
    private String getAvailableSeatCount(List<TripsDto.SeatLayoutBean> seatLayoutList) {
        int availableSeats = 0;
        for (int i = 0; i < seatLayoutList.size(); i++) {
            if (seatLayoutList.get(i).getBookingStatus().equalsIgnoreCase("No"))
                availableSeats++;
        }
        return availableSeats + " " + context.getString(R.string.seatsAvailable);
    }

    /**
     * Looks up each card's views once when the holder is made, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cVWhole, cVDetails;
        private TextView tVBusType, tVOperator;
        private TextView tVSeePrices;
        private TextView tVAmenities, tVDepartureTime, tVAvailableSeats, tVTicketPrice;
        private LinearLayout lLTicketPrice;
        private ImageView iVVehicleType;
        private RelativeLayout rLMultiPriceHeader;

        ViewHolder(View view) {
            super(view);
            cVWhole = view.findViewById(R.id.cVWhole);
            cVDetails = view.findViewById(R.id.cVDetails);
            tVBusType = view.findViewById(R.id.tVBusType);
            tVOperator = view.findViewById(R.id.tVOperator);
            tVSeePrices = view.findViewById(R.id.tVSeePrices);
            tVAmenities = view.findViewById(R.id.tVAmenities);
            lLTicketPrice = view.findViewById(R.id.lLTicketPrice);
            iVVehicleType = view.findViewById(R.id.iVVehicleType);
            tVTicketPrice = view.findViewById(R.id.tVTicketPrice);
            tVDepartureTime = view.findViewById(R.id.tVDepartureTime);
            tVAvailableSeats = view.findViewById(R.id.tVAvailableSeats);
        }
    }

    /**
     * Exact names are matched ignoring case and checked first; the rest are case-sensitive
     * substring checks, so "Force Winger AC" gives index 1, while "winger" matches nothing and
     * falls through to index 11.
     */
    private int getImageSource(String busType) {
        if (busType.equalsIgnoreCase("Ac Deluxe"))
            return busesImages[6];
        else if (busType.equalsIgnoreCase("Deluxe"))
            return busesImages[7];
        else if (busType.equalsIgnoreCase("Volvo"))
            return busesImages[9];
        else if (busType.equalsIgnoreCase("Semi Deluxe"))
            return busesImages[10];
        else if (busType.equalsIgnoreCase("Prime AC Deluxe"))
            return busesImages[5];
        else if (busType.equalsIgnoreCase("Normal"))
            return busesImages[8];
        else if (busType.contains("Hiace") || busType.contains("Haice"))
            return busesImages[0];
        else if (busType.contains("Winger"))
            return busesImages[1];
        // "TataSumo" also contains "Sumo", so it has to be checked first
        else if (busType.contains("TataSumo"))
            return busesImages[3];
        else if (busType.contains("Sumo"))
            return busesImages[2];
        else if (busType.contains("Ecovan"))
            return busesImages[4];
        else
            return busesImages[11];
    }

    /**
     * Builds a new dialog on each call from layout_trip_detail, inflated with no parent because
     * the dialog supplies one. A multi-price trip shows "See Below" in place of one price,
     * pointing to the list filled by setMultiPriceDetails. The close icon's listener is set after
     * show and dismisses this dialog through the captured reference.
     */
    private void showBusDetails(TripsDto tripsDto) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View view = layoutInflater.inflate(R.layout.layout_trip_detail, null);
        setBusImages(view, tripsDto);
        setMultiPriceDetails(view, tripsDto);

        textView(view, R.id.tVBusType).setText(tripsDto.getBusType());
        textView(view, R.id.tVOperator).setText(tripsDto.getOperator());
        textView(view, R.id.tVDeparture).setText(tripsDto.getDepartureTime());
        textView(view, R.id.tVAmenities).setText(getAmenities(tripsDto.getAmenities()));
        textView(view, R.id.tVAvailableSeats).setText(getAvailableSeatCount(tripsDto.getSeatLayout()));
        textView(view, R.id.tVPrice).setText(tripsDto.isMultiPrice() ? "See Below" : String.valueOf(tripsDto.getTicketPrice()));

        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        view.findViewById(R.id.iVDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setBusImages(View view, TripsDto tripsDto) {
        ViewPager vPSlider = view.findViewById(R.id.vPSlider);
        ImageView iVNoImagesFound = view.findViewById(R.id.iVNoImageFound);
        CircleViewPageIndicator circleViewPageIndicator = view.findViewById(R.id.slideIndicator);
        // With one or more images the slider gets a SliderAdapter and the indicator is tied to
        // that pager; with none, both are hidden and a no-image placeholder is shown.
        if (tripsDto.getImgList().size() > 0) {
            iVNoImagesFound.setVisibility(View.GONE);
            vPSlider.setAdapter(new SliderAdapter(context, tripsDto.getImgList()));
            circleViewPageIndicator.setViewPager(vPSlider);
            vPSlider.setVisibility(View.VISIBLE);
            circleViewPageIndicator.setVisibility(View.VISIBLE);
        } else {
            vPSlider.setVisibility(View.GONE);
            circleViewPageIndicator.setVisibility(View.GONE);
            iVNoImagesFound.setVisibility(View.VISIBLE);
        }
    }

    private void setMultiPriceDetails(View view, TripsDto tripsDto) {
        LinearLayout lLMultiPrice = view.findViewById(R.id.lLMultiPrice);
        RecyclerView rVMultiPrice = view.findViewById(R.id.rVMultiPrices);
        if (tripsDto.isMultiPrice()) {
            // A RecyclerView shows no items without a layout manager, so one is set alongside the
            // MultiPriceAdapter.
            rVMultiPrice.setLayoutManager(new LinearLayoutManager(context));
            rVMultiPrice.setAdapter(new MultiPriceAdapter(context, tripsDto.getTicketPriceList()));
            lLMultiPrice.setVisibility(View.VISIBLE);
        } else
            lLMultiPrice.setVisibility(View.GONE);
    }

    /**
     * Shortens the findViewById lookups in showBusDetails; the result is null if the id is not in
     * the given view.
     */
    private TextView textView(View view, int id) {
        return view.findViewById(id);
    }
}
