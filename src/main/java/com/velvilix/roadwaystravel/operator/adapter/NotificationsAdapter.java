/*
 * Lists notification history entries as cards, each with its date, its title, an icon and two
 * label/value pairs read from the JSON body, and opens a detail dialog when a card is tapped.
 * onBindViewHolder picks the icon, labels and body keys from the title. A tap passes the same
 * title and body to the static showDetail, which parses the body again and shows one of three
 * sections of a dialog layout. showDetail needs only a Context, so it works without an adapter
 * instance.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.NotificationHistoryDTO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getItemCount and every bind read the list's current
     * contents.
     */
    private List<NotificationHistoryDTO.DetailBean> notifications;

    public NotificationsAdapter(Context context, List<NotificationHistoryDTO.DetailBean> notifications) {
        this.context = context;
        this.notifications = notifications;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_notifications, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener created below can capture this row's entry.
        final NotificationHistoryDTO.DetailBean bean = notifications.get(position);
        holder.tVDate.setText(bean.getSent_date());
        holder.tVTitle.setText(bean.getTitle());

        try {
            // The title is compared with equals, so it must not be null. Only the exact title
            // "Ticket Issuance Alert" reads "bus" and "journey". Every other title, including "Add
            // Bus No Remainder", is read as a body with "busName" and "busNumber".
            if (bean.getTitle().equals("Ticket Issuance Alert")) {
                holder.iVNotification.setImageResource(R.drawable.bus_setting);
                // A body that is not a JSON object, or lacks a key, throws JSONException, which is
                // printed. The icon and labels are already set at that point, and the value fields
                // keep whatever the recycled card last showed.
                JSONObject jsonObject = new JSONObject(bean.getBody());
                holder.tVLabel1.setText("Bus Name");
                holder.tVLabel2.setText("Route");

                holder.tVValue1.setText(jsonObject.getString("bus"));
                holder.tVValue2.setText(jsonObject.getString("journey"));

            } else {
                holder.iVNotification.setImageResource(R.drawable.operator_report_black);
                JSONObject jsonObject = new JSONObject(bean.getBody());
                holder.tVLabel1.setText("Bus Name");
                holder.tVLabel2.setText("Bus Number");

                holder.tVValue1.setText(jsonObject.getString("busName"));
                holder.tVValue2.setText(jsonObject.getString("busNumber"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each bind replaces the card's listener, so a recycled card opens the entry it was bound
        // to last.
        holder.cVCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(context, bean.getTitle(), bean.getBody());
            }
        });
    }

    /**
     * Shows a notification's details in a dialog: for a history row here, and on the trips screen
     * for a tapped push, whose message carries the same body.
     */
    public static void showDetail(Context context, String notificationTitle, String body) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent because the view becomes the dialog's content through
                // setView below.
                View view = inflater.inflate(R.layout.layout_fcm_ticket_isseue, null);
                LinearLayout lLSetBusNo, lLTicketIssued, lLChalaniReport;
                lLSetBusNo = view.findViewById(R.id.lLSetBusNo);
                lLTicketIssued = view.findViewById(R.id.lLTicketIssued);
                lLChalaniReport = view.findViewById(R.id.lLChalaniReport);

                // Titles matching none of the cases leave all three sections at their layout
                // defaults and show an empty dialog title.
                String title = "";
                // Java's switch on a String throws NullPointerException for a null title. The case
                // strings are the raw titles sent with the notification, and each case maps its
                // raw title to the heading shown.
                switch (notificationTitle) {
                    case "Add Bus No Remainder":
                        title = "Add Bus Number Reminder";

                        // Each case hides the other two sections itself, so exactly one section is
                        // visible for a known title.
                        lLTicketIssued.setVisibility(View.GONE);
                        lLChalaniReport.setVisibility(View.GONE);
                        lLSetBusNo.setVisibility(View.VISIBLE);
                        break;
                    case "Ticket Issuance Alert":
                        title = "Ticket Issued Alert";

                        lLSetBusNo.setVisibility(View.GONE);
                        lLChalaniReport.setVisibility(View.GONE);
                        lLTicketIssued.setVisibility(View.VISIBLE);

                        // The ticket body must carry bus, journey, journeydate, name, phone, seats
                        // and pickuppoint. If parsing fails, the section stays visible, and fields
                        // not yet set keep their layout defaults.
                        try {
                            JSONObject jsonObject = new JSONObject(body);

                            TextView tVBus, tVRoute, tVDate, tVPaxName, tVContact, tVSeats, tVBoardPoint;
                            tVBus = view.findViewById(R.id.tVBus);
                            tVRoute = view.findViewById(R.id.tVRoute);
                            tVDate = view.findViewById(R.id.tVDate);
                            tVPaxName = view.findViewById(R.id.tVPaxName);
                            tVContact = view.findViewById(R.id.tVContact);
                            tVSeats = view.findViewById(R.id.tVSeats);
                            tVBoardPoint = view.findViewById(R.id.tVBoardPoint);

                            tVBus.setText(jsonObject.getString("bus"));
                            tVRoute.setText(jsonObject.getString("journey"));
                            tVDate.setText(jsonObject.getString("journeydate"));
                            tVPaxName.setText(jsonObject.getString("name"));
                            tVContact.setText(jsonObject.getString("phone"));
                            tVSeats.setText(jsonObject.getString("seats"));
                            tVBoardPoint.setText(jsonObject.getString("pickuppoint"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "Chalani Report":
                        title = "Chalani Report";

                        lLSetBusNo.setVisibility(View.GONE);
                        lLTicketIssued.setVisibility(View.GONE);
                        lLChalaniReport.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            TextView tVChalaniBus, tVChalaniBusNo;
                            tVChalaniBus = view.findViewById(R.id.tVChalaniBus);
                            tVChalaniBusNo = view.findViewById(R.id.tVChalaniBusNo);

                            tVChalaniBus.setText(jsonObject.getString("busName"));
                            tVChalaniBusNo.setText(jsonObject.getString("busNumber"));

                            RecyclerView rVChalaniSummary = view.findViewById(R.id.rVChalaniSummary);
                            rVChalaniSummary.setLayoutManager(new LinearLayoutManager(context));
                            // The "chalaniDetail" array goes straight to FCMChalaniAdapter, which
                            // gives one striped row per entry in a vertical list. A missing array
                            // throws before the adapter is set, so the list stays empty while the
                            // bus name and number above are already filled.
                            rVChalaniSummary.setAdapter(new FCMChalaniAdapter(context, jsonObject.getJSONArray("chalaniDetail")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }

                // Set after the switch so every path sets the heading, including titles that match
                // no case.
                TextView tVFCMTitle = view.findViewById(R.id.tVFCMTitle);
                tVFCMTitle.setText(title);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so back presses and outside touches leave it open; only Close
                // dismisses it.
                builder.setCancelable(false);
                builder.setView(view);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Builds and shows the dialog in one call. The context must be able to show a
                // window, such as an Activity, because Android rejects dialogs on an application
                // context.
                builder.show();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cVCell;
        TextView tVDate, tVTitle, tVLabel1, tVLabel2, tVValue1, tVValue2;
        ImageView iVNotification;

        public ViewHolder(View itemView) {
            super(itemView);

            cVCell = itemView.findViewById(R.id.cVCell);
            tVDate = itemView.findViewById(R.id.tVDate);
            tVTitle = itemView.findViewById(R.id.tVTitle);
            tVLabel1 = itemView.findViewById(R.id.tVLabel1);
            tVLabel2 = itemView.findViewById(R.id.tVLabel2);
            tVValue1 = itemView.findViewById(R.id.tVValue1);
            tVValue2 = itemView.findViewById(R.id.tVValue2);
            iVNotification = itemView.findViewById(R.id.iVNotification);
        }
    }
}
