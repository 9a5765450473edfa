/*
 * Shows an operator's bus numbers in a RecyclerView where each row can be picked, deleted or
 * edited, and the list can be narrowed by a text filter. Picking a row hands its bean to the
 * OnBusSelectedListener. Delete asks for confirmation and then POSTs to postNewBusNum. Edit first
 * GETs the lot, zone and vehicle type lists, shows a form built from them, and POSTs the change to
 * the same endpoint. One Volley queue and one progress dialog, both made in the constructor, serve
 * every request, and each success and error listener dismisses that dialog. The busMasterId field
 * carries the chosen row's id from the click to the request body.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.listeners.OnBusSelectedListener;
import com.velvilix.roadwaystravel.operator.DTOs.AddBusNoDTO;
import com.velvilix.roadwaystravel.operator.DTOs.BusNoDTO;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectBusNumAdapter extends RecyclerView.Adapter<SelectBusNumAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * Both fields start as the same list object passed in; busNoFilteredList stays the full source
     * list the filter works from, while a filter result replaces busNoList.
     */
    private List<BusNoDTO.BusNoListBean> busNoList, busNoFilteredList;
    private LayoutInflater inflater;
    private OnBusSelectedListener listener;
    private RequestQueue requestQueue;
    private AlertDialog progressDialog;
    private int operatorId;
    /**
     * Holds the id of the row last passed to deleteBusNo or editBusNumber, and is null until one
     * of them runs. The edit form reads it when its submit button is pressed, not when the form
     * opens.
     */
    private Integer busMasterId = null;
    private String tripId;

    /**
     * Keeps the given list without copying it, so removals and edits made here show in the
     * caller's list too. The list must not be null, since getItemCount reads its size.
     */
    public SelectBusNumAdapter(Context context, List<BusNoDTO.BusNoListBean> busNoList, String tripId, int operatorId, OnBusSelectedListener listener) {
        this.context = context;
        this.tripId = tripId;
        this.busNoList = busNoList;
        this.busNoFilteredList = busNoList;
        this.operatorId = operatorId;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.requestQueue = Volley.newRequestQueue(context);
        this.progressDialog = AppUtils.progressDialog(context, "Please wait..");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_available_bus_number, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Listeners are set again on every bind and capture this bean, so a recycled row always
        // acts on the item it now shows.
        final BusNoDTO.BusNoListBean bean = busNoList.get(position);
        holder.busNumText.setText(bean.getBusno());
        holder.iVDltBusNo.setOnClickListener(view -> deleteBusNoDialog(bean));
        holder.iVEditBusNo.setOnClickListener(view -> editBusNumber(bean));
        holder.lLBusNo.setOnClickListener(view -> listener.onBusSelected(bean));
    }

    @Override
    public int getItemCount() {
        return busNoList.size();
    }

    /**
     * Only the OK button goes on to the network; Cancel just closes the dialog and leaves the list
     * untouched.
     */
    private void deleteBusNoDialog(final BusNoDTO.BusNoListBean dto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure, Do you want to remove this bus number?");
        builder.setTitle("Warning!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteBusNo(dto);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends actionIndex 3 with the operator and bus ids to postNewBusNum. The row leaves the list
     * only after the server answers with status success.
     */
    private void deleteBusNo(BusNoDTO.BusNoListBean dto) {
        progressDialog.show();
        busMasterId = dto.getId();
        JSONObject object = new JSONObject();
        // If a put throws, the exception is only printed and the request still goes out with
        // whatever fields were set.
        try {
            object.put("operatorId", operatorId);
            object.put("actionIndex", 3);
            object.put("busMasterId", busMasterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest request = new APIRequest(Request.Method.POST, APIs.postNewBusNum, object, postNewBusNoResponse(dto), activityErrorListener());
        requestQueue.add(request);
    }

    /**
     * Runs on the answer to the delete request. The progress dialog closes first; then any status
     * other than success shows the server's message and keeps the row.
     */
    private Response.Listener<JSONObject> postNewBusNoResponse(BusNoDTO.BusNoListBean dto) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                progressDialog.dismiss();
                try {
                    if (response.getString("status").equals("success")) {
                        // Removes by object identity from the shown list, which may be the
                        // filtered subset, and from the full list the filter starts from.
                        busNoList.remove(dto);
                        busNoFilteredList.remove(dto);
                        // notifyDataSetChanged redraws every row, since the removed item's
                        // position in the shown list is not tracked.
                        notifyDataSetChanged();
                        Toast.makeText(context,"Bus Number Successfully Removed!",Toast.LENGTH_LONG).show();
                    } else {
                        AppUtils.showErrorTitleBox(context,response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Edit starts with a GET to addNewBusNo followed by the operator id, e.g. operator 7 gives
     * addNewBusNo + "/7". Its answer supplies the choices for the form.
     */
    private void editBusNumber(final BusNoDTO.BusNoListBean dto) {
        busMasterId = dto.getId();
        progressDialog.show();
        String url = APIs.addNewBusNo + "/" + operatorId;
        APIRequest request = new APIRequest(Request.Method.GET, url, addBusNoResponse(dto), activityErrorListener());
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> addBusNoResponse(final BusNoDTO.BusNoListBean dto) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                // Gson maps the whole body onto AddBusNoDTO, and only its status is checked before
                // the form opens. On any other status the generic error box is shown instead.
                AddBusNoDTO addBusNoDTO = new Gson().fromJson(response.toString(), AddBusNoDTO.class);
                if (addBusNoDTO.getStatus().equals("success")) {
                    addNewBusNum(addBusNoDTO, dto);
                } else {
                    AppUtils.showErrorTitleBox(context, "Something went wrong.\nPlease try again later.");
                }
            }
        };
    }

    /**
     * Builds the edit form in a dialog with one spinner per list and a text box for the number.
     * The dialog closes only when the edit succeeds; a failed status or a network error leaves it
     * open for another try.
     */
    private void addNewBusNum(final AddBusNoDTO addBusNoDTO, final BusNoDTO.BusNoListBean dto) {

        View add_bus_num_view = View.inflate(context, R.layout.layout_add_bus_num, null);
        Spinner lotListSpinner = add_bus_num_view.findViewById(R.id.lotListSpinner);
        Spinner zoneListSpinner = add_bus_num_view.findViewById(R.id.zoneListSpinner);
        Spinner vTypeListSpinner = add_bus_num_view.findViewById(R.id.vTypeListSpinner);
        final EditText busNumEditText = add_bus_num_view.findViewById(R.id.busNumEditText);

        ArrayAdapter<String> lotListSpinnerAdapter = getSpinnerAdapter(addBusNoDTO.getLotList());
        ArrayAdapter<String> zoneListSpinnerAdapter = getSpinnerAdapter(addBusNoDTO.getZoneList());
        ArrayAdapter<String> vTypeListSpinnerAdapter = getSpinnerAdapter(addBusNoDTO.getVTypeList());

        lotListSpinner.setAdapter(lotListSpinnerAdapter);
        zoneListSpinner.setAdapter(zoneListSpinnerAdapter);
        vTypeListSpinner.setAdapter(vTypeListSpinnerAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(add_bus_num_view);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The submit listener sits on a button inside the custom view, not on a dialog button, so
        // pressing it never closes the dialog by itself. An empty number only marks the text box.
        add_bus_num_view.findViewById(R.id.adNewBusNumButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String busNo = busNumEditText.getText().toString();
                if (busNo.equals("")) {
                    busNumEditText.setError("required!");
                } else if (lotListSpinner.getSelectedItem() == null || zoneListSpinner.getSelectedItem() == null
                        || vTypeListSpinner.getSelectedItem() == null) {
                    // An empty lot, zone or vehicle type list leaves its spinner with nothing selected.
                    AppUtils.showInfoDialog(context, "Please select the lot, zone and vehicle type");
                } else {
                    progressDialog.show();
                    // The spinners show codes, so the chosen code is read back here and turned
                    // into an id by getItemId below.
                    final String lotName = lotListSpinner.getSelectedItem().toString();
                    final String zoneName = zoneListSpinner.getSelectedItem().toString();
                    final String vTypeName = vTypeListSpinner.getSelectedItem().toString();

                    // The text shown after success joins the codes and the number with single
                    // spaces. For example, zone "Z1", lot "L4", type "AC" and number "1234" give
                    // "Z1 L4 AC 1234". The request itself carries the raw number and the ids.
                    final String newBusNo = zoneName + " " + lotName + " " + vTypeName + " " + busNo;

                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", tripId);
                        object.put("busNo", busNo);
                        // Sends actionIndex 2 with busMasterId and the trip id to the same
                        // endpoint that delete calls with 3.
                        object.put("actionIndex", 2);
                        object.put("busMasterId", busMasterId);
                        object.put("operatorId", operatorId);
                        object.put("lotId", getItemId(addBusNoDTO.getLotList(), lotName));
                        object.put("zoneId", getItemId(addBusNoDTO.getZoneList(), zoneName));
                        object.put("vTypeId", getItemId(addBusNoDTO.getVTypeList(), vTypeName));

                        APIRequest request = new APIRequest(Request.Method.POST, APIs.postNewBusNum, object, newBusNoResponse(newBusNo, dto, alertDialog), activityErrorListener());
                        requestQueue.add(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Turns each ListBean into its code, keeping list order, so spinner position i shows list
     * element i. An empty list gives a spinner with no selection.
     */
    private ArrayAdapter<String> getSpinnerAdapter(List<AddBusNoDTO.ListBean> list) {
        ArrayAdapter<String> spinnerArrayAdapter;
        List<String> listArray = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            listArray.add(list.get(i).getCode());
        }
        spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return spinnerArrayAdapter;
    }

    /**
     * Searches linearly for the first bean whose code equals the given one, ignoring case. Returns
     * -1 when none matches, and that -1 is then sent as the id.
     */
    private int getItemId(List<AddBusNoDTO.ListBean> list, String code) {
        int id = -1;
        AddBusNoDTO.ListBean dto;
        for (int i = 0; i < list.size(); i++) {
            dto = list.get(i);
            if (dto.getCode().equalsIgnoreCase(code)) {
                id = dto.getId();
                break;
            }
        }
        return id;
    }

    /**
     * On success the edited bean itself gets the combined text. Filter results hold the same bean
     * references as the full list, so the filter sees the new text without a separate update.
     */
    private Response.Listener<JSONObject> newBusNoResponse(final String newBusNo, final BusNoDTO.BusNoListBean dto, final AlertDialog alertDialog) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    if (response.getString("status").equals("success")) {
                        dto.setBusno(newBusNo);
                        // Sets the bean back at the first position whose id matches and redraws
                        // the list.
                        for (int i = 0; i < busNoList.size(); i++) {
                            if (busNoList.get(i).getId() == dto.getId()) {
                                busNoList.set(i, dto);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        Toast.makeText(context,"Bus Number Successfully Edited!",Toast.LENGTH_LONG).show();
                        alertDialog.dismiss();
                    } else {
                        AppUtils.showErrorTitleBox(context,response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shared by every request made here. It prints the error, closes the progress dialog and shows
     * the error dialog, but leaves any open edit form in place.
     */
    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(context, volleyError);
            }
        };
    }

    /**
     * Each call returns a new Filter. Every query is matched against busNoFilteredList, so it
     * starts from the full list rather than from the previous result.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new Filter.FilterResults();
                List<BusNoDTO.BusNoListBean> filteredArrayNames = new ArrayList<>();
                // When the full list is null, a copy of the shown list takes its place before
                // matching.
                if(busNoFilteredList == null){
                    busNoFilteredList = new ArrayList<>(busNoList);
                }
                if (charSequence == null || charSequence.length() == 0) {
                    // An empty or null query hands back the full list object itself, so the shown
                    // and full fields become one list again.
                    results.count = busNoFilteredList.size();
                    results.values = busNoFilteredList;
                } else {
                    // Matching is a case-insensitive substring test, e.g. the query "AB" becomes
                    // "ab" and keeps a bus shown as "KA 01 AB 99", whose text lowers to "ka 01 ab
                    // 99".
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < busNoFilteredList.size(); i++) {
                        String item = busNoFilteredList.get(i).getBusno().toLowerCase();
                        if (item.contains(charSequence.toString())) {
                            filteredArrayNames.add(busNoFilteredList.get(i));
                        }
                    }
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering runs on a worker thread and publishResults on the main thread,
                // so the shown list is swapped here and not there.
                ArrayList<BusNoDTO.BusNoListBean> list = (ArrayList<BusNoDTO.BusNoListBean>) filterResults.values;
                // A null result is skipped; any other list, even an empty one, replaces the shown one.
                if (list != null) {
                    busNoList = list;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Caches the row's number text, its edit and delete icons and the clickable row layout, found
     * once for each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView busNumText;
        ImageView iVEditBusNo, iVDltBusNo;
        LinearLayout lLBusNo;

        public ViewHolder(View itemView) {
            super(itemView);
            busNumText = itemView.findViewById(R.id.busNumText);
            iVEditBusNo = itemView.findViewById(R.id.iVEditBusNo);
            iVDltBusNo = itemView.findViewById(R.id.iVDltBusNo);
            lLBusNo = itemView.findViewById(R.id.lLBusNo);
        }
    }
}
