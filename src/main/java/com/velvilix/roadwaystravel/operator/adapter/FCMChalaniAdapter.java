/*
 * Shows each object of a chalani JSON array as a striped row with who issued the tickets, the
 * ticket count, the total amount and the seats. The array is held as passed: its length sets the
 * row count, and each bind reads one entry by index. NotificationsAdapter.showDetail builds one
 * from the "chalaniDetail" array of a push body.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMChalaniAdapter extends RecyclerView.Adapter<FCMChalaniAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private JSONArray chalaniArray;

    public FCMChalaniAdapter(Context context, JSONArray chalaniArray) {
        this.context = context;
        this.chalaniArray = chalaniArray;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_fcm_chalani, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Even positions get light gray and odd ones white, so rows 0, 2 and 4 are gray and rows 1
        // and 3 are white.
        if (position % 2 == 0) {
            holder.lLCell.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray2));
        } else {
            holder.lLCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        try {
            // A non-object entry or a missing key throws JSONException, which is only printed.
            // Fields set before the failing key keep their new text, and later fields keep what
            // the recycled holder last showed.
            JSONObject object = chalaniArray.getJSONObject(position);

            holder.tVIssuedBy.setText(object.getString("issuedBy"));
            holder.tVTicket.setText(object.getString("ticketCount"));
            // The int is joined with "" to pass a String, because setText(int) would treat the
            // number as a resource id. org.json's getInt truncates a fractional value, so 120.7
            // shows as 120.
            holder.tVAmount.setText(object.getInt("totalAmount") + "");
            holder.tVSeats.setText(object.getString("ticket"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return chalaniArray.length();
    }

    /**
     * Looks up the cell layout and the four text views once per inflated row, so binds only set
     * their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lLCell;
        TextView tVSeats, tVTicket, tVAmount, tVIssuedBy;

        public ViewHolder(View itemView) {
            super(itemView);

            lLCell = itemView.findViewById(R.id.lLCell);
            tVSeats = itemView.findViewById(R.id.tVSeats);
            tVTicket = itemView.findViewById(R.id.tVTicket);
            tVAmount = itemView.findViewById(R.id.tVAmount);
            tVIssuedBy = itemView.findViewById(R.id.tVIssuedBy);
        }
    }
}
