/*
 * Shows operator trips in a list and, when a trip is tapped, switches the app into offline mode
 * for that trip. A tap shows a progress dialog and sends a GET to the offline-startup endpoint. A
 * status of 1 saves the trip and that response to shared preferences, then POSTs for the booked
 * report. A "success" report clears the local bookings database, sets the offlineMode flag, saves
 * the report, and replaces the current Activity with the offline seat layout screen. Every failure
 * path dismisses the same dialog and shows an alert.
 */
package com.velvilix.roadwaystravel.operator.adapter.offlineAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.activities.offline.OfflineSeatLayoutActivity;
import com.velvilix.roadwaystravel.operator.database.OfflineBookingsDAO;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.ImageUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineTripsAdapter extends RecyclerView.Adapter<OfflineTripsAdapter.ViewHolder> {

    private Context context;
    private List<OpTripDto> tripsList;
    private LayoutInflater inflater;
    /**
     * Shared preferences that the offline flow writes to under the keys offlineTrip, offlineData,
     * offlineMode and offlineReport.
     */
    private SharedPreferences preferences;
    /**
     * A single dialog spans both chained requests: a tap shows it, and it is dismissed by the
     * error listener, by a non-success first response, or when the report response arrives.
     */
    private AlertDialog progressDialog;
    /** One queue for every request the rows send. */
    private RequestQueue requestQueue;

    /**
     * The order matters because getImageSource picks drawables by fixed index, for example 6 for
     * AC deluxe and 10 for semi deluxe and the fallback.
     */
    private int[] busesImages = {R.drawable.hiace, R.drawable.winger, R.drawable.sumo, R.drawable.tatasumo, R.drawable.ecovan,
            R.drawable.prime_ac_deluxe, R.drawable.ac_deluxe, R.drawable.deluxe, R.drawable.normal,
            R.drawable.volvo, R.drawable.semi_deluxe};

    public OfflineTripsAdapter(Context context, List<OpTripDto> tripsList) {
        this.context = context;
        this.tripsList = tripsList;
        inflater = LayoutInflater.from(context);
        preferences = AppUtils.getPreferences(context);
        // Built once here so the show and dismiss calls in the request callbacks all act on the
        // same instance.
        progressDialog=AppUtils.progressDialog(context,"Please wait..");
        requestQueue = Volley.newRequestQueue(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_offline_trip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OpTripDto tripsDTO = tripsList.get(position);
        // ticketPrice sets both price views' visibility each time, because a recycled holder may
        // still show the other layout from an earlier row.
        ticketPrice(holder,tripsDTO);

        holder.tVRoute.setText(tripsDTO.getRoute());
        holder.tVBusNumber.setText(tripsDTO.getBusNo());
        holder.tVOperator.setText(tripsDTO.getOperator());
        holder.tVVehicleType.setText(tripsDTO.getBusType());
        holder.tVDepartureTime.setText(tripsDTO.getDepartureTime());

        holder.iVTripsIcon.setImageResource(getImageSource(tripsDTO.getBusType()));
        // The bus-type drawable is the fallback, and a non-empty face image URL is loaded over it.
        if (AppUtils.isEmpty(tripsDTO.getFaceImage())) {
            holder.iVTripsIcon.setImageResource(getImageSource(tripsDTO.getBusType()));
        }else {
            ImageUtil.showNetworkImage(context,tripsDTO.getFaceImage(),holder.iVTripsIcon);
        }

        // The listener captures this row's trip, so a tap always starts the offline flow for the
        // item bound here.
        holder.lLTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callOfflineStatus(tripsDTO);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tripsList.size();
    }

    /**
     * Full bus-type names are matched first, ignoring case. Model names are then matched as
     * case-sensitive substrings, and anything else gets index 10. For example, "ac deluxe" gives
     * index 6, "Toyota Hiace" gives index 0, and "Minibus" falls through to index 10.
     */
    private int getImageSource(String imageName) {
        if (imageName.equalsIgnoreCase("Ac Deluxe"))
            return busesImages[6];
        else if (imageName.equalsIgnoreCase("Deluxe"))
            return busesImages[7];
        else if (imageName.equalsIgnoreCase("Volvo"))
            return busesImages[9];
        else if (imageName.equalsIgnoreCase("Semi Deluxe"))
            return busesImages[10];
        else if (imageName.equalsIgnoreCase("Prime AC Deluxe"))
            return busesImages[5];
        else if (imageName.equalsIgnoreCase("Normal"))
            return busesImages[8];
        else if (imageName.contains("Hiace") || imageName.contains("Haice"))
            return busesImages[0];
        else if (imageName.contains("Winger"))
            return busesImages[1];
        else if (imageName.contains("TataSumo"))
            return busesImages[3];
        else if (imageName.contains("Sumo"))
            return busesImages[2];
        else if (imageName.contains("Ecovan"))
            return busesImages[4];
        else return busesImages[10];
    }

    /**
     * A comma in the price string means the trip has several prices. The single-price text is
     * hidden, and tapping the multi-price label lists each price on its own line, so "500,800"
     * shows "500\n800".
     */
    private void ticketPrice(final ViewHolder holder, final OpTripDto tripsDTO) {
        final String ticketPrice = tripsDTO.getTicketPrice();
        if (ticketPrice.contains(",")) {
            holder.tVTicketPrice.setVisibility(View.GONE);
            holder.tVMultiPrice.setVisibility(View.VISIBLE);
            holder.tVMultiPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showAlertBox(context, "Prices", ticketPrice.replace(",", "\n"));
                }
            });
        } else {
            holder.tVTicketPrice.setText(ticketPrice);
            holder.tVMultiPrice.setVisibility(View.GONE);
            holder.tVTicketPrice.setVisibility(View.VISIBLE);
        }
    }

    private void callOfflineStatus(OpTripDto tripsDTO) {
        // Shown before the request is queued, and dismissed only on a callback path.
        progressDialog.show();
        // The trip id is appended straight to the endpoint path, and the success listener captures
        // the trip so it can be stored and forwarded to getReports.
        APIRequest offlineStartupRequest = new APIRequest(Request.Method.GET, APIs.offlineStartup + tripsDTO.getId(),
                offlineStatusResponse(tripsDTO), errorListener());
        AppUtils.customizeRequest(offlineStartupRequest);
        requestQueue.add(offlineStartupRequest);
    }

    private Response.Listener<JSONObject> offlineStatusResponse(final OpTripDto tripsDTO) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                try {
                    // Here status is read as an int and must equal 1, unlike the report response,
                    // whose status is compared as the string "success".
                    if (response.getInt("status") == 1) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // The trip is stored as Gson JSON and the startup response as its raw
                        // string, both before the report request, so they are already saved when
                        // offline mode begins.
                        editor.putString("offlineTrip", new Gson().toJson(tripsDTO)).apply();
                        editor.putString("offlineData", response.toString()).apply();
                        // The dialog stays open here, because the second request continues the
                        // same operation.
                        getReports(tripsDTO);
                    } else {
                        progressDialog.dismiss();
                        AppUtils.showAlertBox(context, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    AppUtils.JSONExceptionDialog(context);
                }
            }
        };
    }

    /**
     * Sends a JSON body of the trip id and the device serial from AppUtils.getDeviceId to the
     * booked-report endpoint.
     */
    private void getReports(OpTripDto tripsDTO) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("id", tripsDTO.getId());
            postData.put("mobileSrlNo", AppUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.JSONExceptionDialog(context);
        }

        APIRequest tripsReport = new APIRequest(Request.Method.POST, APIs.bookedReport, postData,
                reportResponse(), errorListener());
        AppUtils.customizeRequest(tripsReport);
        requestQueue.add(tripsReport);
    }

    private Response.Listener<JSONObject> reportResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first so the dialog closes on every outcome of the report request,
                // including a JSONException.
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getString("status").equals("success")) {
                        (new OfflineBookingsDAO(context)).flushDatabase();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("offlineMode", true).apply();
                        editor.putString("offlineReport", response.toString()).apply();
                        // The cast on the next line requires the adapter's context to be an
                        // Activity, and finishing it removes the trip list from the back stack.
                        context.startActivity(new Intent(context,OfflineSeatLayoutActivity.class));
                        ((Activity)context).finish();
                    } else {
                        AppUtils.showAlertBox(context, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(context);
                }
            }
        };
    }

    //Error Listener
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(context, error);
            }
        };
    }

    /**
     * Looks up each row view once, so binding only sets values on cached references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lLTrip;
        TextView tVRoute, tVOperator, tVBusNumber, tVTicketPrice, tVMultiPrice, tVVehicleType, tVDepartureTime, tVLockStatus;
        ImageView iVTripsIcon;

        ViewHolder(View itemView) {
            super(itemView);
            lLTrip = itemView.findViewById(R.id.lLTrip);
            tVRoute = itemView.findViewById(R.id.tVRoute);
            tVOperator = itemView.findViewById(R.id.tVOperator);
            iVTripsIcon = itemView.findViewById(R.id.iVTripsIcon);
            tVBusNumber = itemView.findViewById(R.id.tVBusNumber);
            tVMultiPrice = itemView.findViewById(R.id.tVMultiPrice);
            tVLockStatus = itemView.findViewById(R.id.tVLockStatus);
            tVTicketPrice = itemView.findViewById(R.id.tVTicketPrice);
            tVVehicleType = itemView.findViewById(R.id.tVVehicleType);
            tVDepartureTime = itemView.findViewById(R.id.tVDepartureTime);
        }
    }
}
