/*
 * Lists user reviews in striped rows, each with a Seen or Not Seen status. Tapping a seen review
 * only shows its text. Tapping an unseen one posts its id and the device id to the
 * updateRemarkSeen API through Volley. When the response status is 1, it shows the text, marks the
 * bean seen and redraws the list. One progress dialog, created in the constructor, is shown while
 * a request runs and dismissed by both the success and error listeners.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.ReviewDTO;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Created once and shared by every row's tap, so requests in flight from different rows all
     * use this same dialog.
     */
    private AlertDialog progressDialog;
    private List<ReviewDTO.DetailBean> reviewList;

    public ReviewListAdapter(Context context, List<ReviewDTO.DetailBean> reviewList) {
        this.context = context;
        this.reviewList = reviewList;
        inflater = LayoutInflater.from(context);
        progressDialog = AppUtils.progressDialog(context, "Please wait..");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_review_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int finalPosition) {
        // Even positions are white and odd ones light gray, the opposite order to
        // FCMChalaniAdapter.
        if (finalPosition % 2 == 0) {
            holder.lLReviewCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.lLReviewCell.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray2));
        }

        final ReviewDTO.DetailBean bean = reviewList.get(finalPosition);
        holder.tVMsg.setText(bean.getReview());

        // Green "Seen" for a true status and red "Not Seen" for false, both taken from the same
        // flag.
        int color = ContextCompat.getColor(context, bean.isStatus() ? R.color.green_header : R.color.red);
        String status = (bean.isStatus() ? "Seen" : "Not Seen");
        holder.tVReadStatus.setText(status);
        holder.tVReadStatus.setTextColor(color);

        holder.lLReviewCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read when tapped, not when bound, so a review marked seen by an
                // earlier tap opens without a new request.
                if (bean.isStatus()) {
                    AppUtils.showAlertBox(context, "User Review", bean.getReview());
                } else {
                    progressDialog.show();

                    // A failing put is only printed, and the request is still sent with whatever
                    // fields were added.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", bean.getId());
                        jsonObject.put("mobileSrlNo", AppUtils.getDeviceId(context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // New listeners are built for each tap, capturing this bean and position so
                    // the response updates the row that was tapped.
                    APIRequest request = new APIRequest(Request.Method.POST, APIs.updateRemarkSeen, jsonObject,
                            seenResponse(bean, finalPosition), adapterErrorListener());
                    AppUtils.customizeRequest(request);

                    // A new queue is created for each tap, and the request is added to it.
                    RequestQueue requestQueue = Volley.newRequestQueue(context);
                    requestQueue.add(request);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    private Response.Listener<JSONObject> seenResponse(final ReviewDTO.DetailBean bean, final int finalPosition) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog closes whatever the response holds.
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    // Any status other than 1 shows a generic error and leaves the review unseen.
                    // A response without "status" throws JSONException, which is printed, and no
                    // alert is shown.
                    if (response.getInt("status") == 1) {
                        AppUtils.showAlertBox(context, "User Review", bean.getReview());

                        bean.setStatus(true);
                        reviewList.set(finalPosition, bean);
                        // Rebinds every row, so the tapped row's label turns to green "Seen".
                        notifyDataSetChanged();
                    } else {
                        AppUtils.showAlertBox(context, "Error!", "Something went wrong.\n" +
                                "Please try again later.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Prints the error, closes the progress dialog and shows an error dialog. The review stays
     * unseen, so a later tap sends the request again.
     */
    private Response.ErrorListener adapterErrorListener() {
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
     * Looks up the message, the status label and the cell layout once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVMsg, tVReadStatus;
        LinearLayout lLReviewCell;

        public ViewHolder(View itemView) {
            super(itemView);

            tVMsg = itemView.findViewById(R.id.tVMsg);
            tVReadStatus = itemView.findViewById(R.id.tVReadStatus);
            lLReviewCell = itemView.findViewById(R.id.lLReviewCell);
        }
    }
}
