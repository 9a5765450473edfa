/*
 * Binds a list of OperatorDTO.OperatorsBean into row_operator rows that show each name, and hands
 * a tapped operator to OperatorSelectedListener. The list is held by reference, not copied, and
 * its size is read on every count. A caller that changes it must therefore also notify the
 * adapter.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.listeners.OperatorSelectedListener;

import java.util.List;

/**
 * The operators a user works for; tapping one chooses it (one at a time).
 */
public class OperatorsAdapter extends RecyclerView.Adapter<OperatorsAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<OperatorDTO.OperatorsBean> operators;
    private OperatorSelectedListener listener;

    public OperatorsAdapter(Context context, List<OperatorDTO.OperatorsBean> operators, OperatorSelectedListener listener) {
        this.operators = operators;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_operator, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OperatorDTO.OperatorsBean operator = operators.get(position);
        holder.tVOperatorName.setText(operator.getName());
        // Only the name view takes the tap, not the whole row. The operator is captured at each
        // bind, so a recycled row reports the operator it now shows. The second argument is always
        // false here.
        holder.tVOperatorName.setOnClickListener(view -> listener.onOperatorSelected(operator, false));
    }

    @Override
    public int getItemCount() {
        return operators.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVOperatorName;

        ViewHolder(View itemView) {
            super(itemView);
            tVOperatorName = itemView.findViewById(R.id.tVOperatorName);
        }
    }
}
