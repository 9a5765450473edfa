/*
 * Binds each QR payment entry to one row showing its date, amount, ticket serial number and
 * reference id. The list is kept by reference, so getItemCount follows its current size. Each
 * ViewHolder looks up the four text views once, and binding then only sets their text.
 */
package com.velvilix.roadwaystravel.qr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.QrPaymentLogDTO;

import java.util.List;

public class QrPaymentLogAdapter extends RecyclerView.Adapter<QrPaymentLogAdapter.ViewHolder> {

    private Context context;
    private List<QrPaymentLogDTO.DetailBean> paymentList;
    private LayoutInflater inflater;

    public QrPaymentLogAdapter(Context context, List<QrPaymentLogDTO.DetailBean> paymentList) {
        this.context = context;
        this.paymentList = paymentList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_qr_payment_log, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The position is used directly as an index into paymentList, so it must stay below
        // getItemCount.
        QrPaymentLogDTO.DetailBean payment = paymentList.get(i);
        viewHolder.tVTxnDate.setText(payment.getTxnDate());
        // The amount is shown with a currency prefix: an amount of 500 is displayed as "Rs. 500".
        viewHolder.tVAmount.setText("Rs. " + payment.getAmount());
        viewHolder.tVTicket.setText(payment.getTicketSrlNo());
        viewHolder.tVRefId.setText(payment.getRefId());
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }

    /**
     * Caches the row's text views at creation, so findViewById is not repeated each time the row
     * is rebound while scrolling.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVTxnDate, tVAmount, tVTicket, tVRefId;

        public ViewHolder(View itemView) {
            super(itemView);
            tVTxnDate = itemView.findViewById(R.id.tVTxnDate);
            tVAmount = itemView.findViewById(R.id.tVAmount);
            tVTicket = itemView.findViewById(R.id.tVTicket);
            tVRefId = itemView.findViewById(R.id.tVRefId);
        }
    }
}
