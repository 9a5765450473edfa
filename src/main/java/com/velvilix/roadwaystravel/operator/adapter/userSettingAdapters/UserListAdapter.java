/*
 * Shows operator users as striped rows with the name, both mobile numbers and a verified label,
 * and supports a name-prefix filter. Each row's button opens an action dialog. Edit launches
 * AddEditUserActivity for a result, while remove and reset-number POST the user id and an action
 * index to the contact-action API through Volley. A shared progress dialog covers each request. On
 * success the row is removed or marked unverified, the list is redrawn and the action dialog
 * closes; otherwise an alert shows the server's message or the network error.
 */
package com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.UserListDTO;
import com.velvilix.roadwaystravel.operator.activities.userSetting.AddEditUserActivity;
import com.velvilix.roadwaystravel.operator.enums.ActionEnum;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> implements Filterable {
    /**
     * Starts as the same list object as displayList, so removals made while no filter is active
     * affect both; every filter pass reads from this list.
     */
    private List<UserListDTO.DetailBean> originalList;
    /**
     * The rows actually shown; the filter replaces this with its result list.
     */
    private List<UserListDTO.DetailBean> displayList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * dialog holds the most recently shown action dialog so the response handler can close it;
     * progressDialog is built once and reused for every request.
     */
    private AlertDialog dialog, progressDialog;
    /**
     * Passed to the edit screen as the "operatorDTO" extra.
     */
    private OperatorDTO.OperatorsBean selectedOp;

    public UserListAdapter(Context context, List<UserListDTO.DetailBean> displayList, OperatorDTO.OperatorsBean selectedOp) {
        this.context = context;
        this.displayList = displayList;
        this.originalList = displayList;
        this.selectedOp = selectedOp;
        inflater = LayoutInflater.from(context);
        progressDialog = AppUtils.progressDialog(context, "Please wait..");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Alternating row backgrounds: even positions are white and odd positions are lightGray2.
        if (position % 2 == 0) {
            holder.lLUserCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.lLUserCell.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray2));
        }
        final UserListDTO.DetailBean bean = displayList.get(position);
        holder.tVUser.setText(bean.getContact_name());
        // Both numbers go in one view, on separate lines.
        String number = bean.getMobile1() + "\n" + bean.getMobile2();
        holder.tVNumber.setText(number);
        if (bean.isVerified()) {
            holder.tVVerified.setTextColor(ContextCompat.getColor(context, R.color.green_header));
            holder.tVVerified.setText("Verified");
        } else {
            holder.tVVerified.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.tVVerified.setText("Not Verified");
        }
        // The position captured here at bind time is later used to index displayList after a
        // request completes.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionsDialog(bean, position);
            }
        });
    }

    private void userActionsDialog(final UserListDTO.DetailBean bean, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with no parent because the dialog hosts the view.
        View view = inflater.inflate(R.layout.layout_user_actions, null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lLEditUser:
                        // Requires context to be an Activity, which receives the result under
                        // request code 5; the operator and the user bean travel as extras.
                        Intent intent = new Intent(context, AddEditUserActivity.class);
                        intent.putExtra("operatorDTO", selectedOp);
                        intent.putExtra("userBean", bean);
                        ((Activity) context).startActivityForResult(intent, 5);
                        dialog.dismiss();
                        break;
                    case R.id.lLDeleteUser:
                        // Remove and reset leave the action dialog open until the request
                        // succeeds.
                        callUserAction(bean, ActionEnum.REMOVE.getVal(), position);
                        break;
                    case R.id.lLResetNum:
                        callUserAction(bean, ActionEnum.RESET_OPERATOR_CONTACT.getVal(), position);
                        break;
                }
            }
        };
        view.findViewById(R.id.lLEditUser).setOnClickListener(clickListener);
        view.findViewById(R.id.lLResetNum).setOnClickListener(clickListener);
        view.findViewById(R.id.lLDeleteUser).setOnClickListener(clickListener);
        builder.setView(view);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the progress dialog, then POSTs {"id": user id, "actionIndex": ActionEnum value}. The
     * request is adjusted by AppUtils.customizeRequest and added to a newly created Volley queue;
     * either listener dismisses the progress dialog.
     */
    private void callUserAction(final UserListDTO.DetailBean bean, final int actionIndex, final int position) {
        progressDialog.show();
        JSONObject postData = new JSONObject();
        try {
            postData.put("id", bean.getId());
            postData.put("actionIndex", actionIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest request = new APIRequest(Request.Method.POST, APIs.opContactAction, postData, userActionResponse(bean, actionIndex, position), errorListener());
        AppUtils.customizeRequest(request);
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * The bean, action and position are captured so the response updates the correct row.
     */
    private Response.Listener<JSONObject> userActionResponse(final UserListDTO.DetailBean bean, final int actionIndex, final int position) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    // A status of 1 means success; any other status shows the response's "message"
                    // text.
                    if (response.getInt("status") == 1) {
                        String message = "";
                        // Any action other than reset is treated as a removal; the only other
                        // caller passes REMOVE.
                        if (actionIndex == ActionEnum.RESET_OPERATOR_CONTACT.getVal()) {
                            message = "The phone number(s) of user " + bean.getContact_name() + " has been successfully reset";
                            // The bean is changed in place, so the same object in originalList
                            // also becomes unverified.
                            bean.setVerified(false);
                            displayList.set(position, bean);
                        } else {
                            message = "The user " + bean.getContact_name() + " has been successfully removed";
                            // Removes by position from the visible list, and from originalList
                            // too (a no-op while no filter is active, when both are one list), so
                            // the user does not come back when the filter is cleared.
                            displayList.remove(position);
                            originalList.remove(bean);
                        }
                        AppUtils.showAlertBox(context, "Success!", message);
                        notifyDataSetChanged();
                        // Only the success path closes the action dialog.
                        dialog.dismiss();
                    } else {
                        AppUtils.showAlertBox(context, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Dismisses only the progress dialog, so the action dialog stays open and the user can retry.
     */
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

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<UserListDTO.DetailBean> filteredList = new ArrayList<>();
                // Takes a copy of the visible list when there is no original list yet, so the
                // filter always has a base to work from.
                if (originalList == null)
                    originalList = new ArrayList<>(displayList);
                // A null or empty query returns the full original list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = originalList;
                    results.count = originalList.size();
                } else {
                    // Case-insensitive prefix match on contact name; for example, "ra" keeps "Ram"
                    // and "RAJESH" but not "Bharat".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalList.size(); i++) {
                        String data = originalList.get(i).getContact_name();
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            filteredList.add(originalList.get(i));
                        }
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result list and redraws; an empty query makes displayList the
                // originalList object again.
                displayList = (ArrayList<UserListDTO.DetailBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVUser, tVNumber, tVVerified;
        Button btnEdit;
        LinearLayout lLUserCell;

        public ViewHolder(View view) {
            super(view);
            tVUser = view.findViewById(R.id.tVUser);
            btnEdit = view.findViewById(R.id.btnEdit);
            tVNumber = view.findViewById(R.id.tVNumber);
            tVVerified = view.findViewById(R.id.tVVerified);
            lLUserCell = view.findViewById(R.id.lLUserCell);
        }
    }
}
