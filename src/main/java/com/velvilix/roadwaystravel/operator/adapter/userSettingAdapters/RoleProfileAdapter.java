/*
 * Binds each RoleProfileDTO.DetailBean into a row_role_profile row that shows its name, with an
 * edit control that launches AddEditRoleActivity for that profile. The operator given at
 * construction is sent with every edit as "operatorDTO", alongside the profile. The list is held
 * by reference and its size is read on each count.
 */
package com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.RoleProfileDTO;
import com.velvilix.roadwaystravel.operator.activities.userSetting.AddEditRoleActivity;

import java.util.List;

/**
 * Lists an operator's role profiles by name. Editing one opens AddEditRoleActivity in edit mode
 * (indexValue 2, with the profile as "roleBean") for request code 5, which the list screen reloads
 * on.
 */
public class RoleProfileAdapter extends RecyclerView.Adapter<RoleProfileAdapter.ViewHolder> {

    private Context context;
    private List<RoleProfileDTO.DetailBean> roleList;
    private OperatorDTO.OperatorsBean selectedOp;
    private LayoutInflater inflater;

    public RoleProfileAdapter(Context context, List<RoleProfileDTO.DetailBean> roleList, OperatorDTO.OperatorsBean selectedOp) {
        this.context = context;
        this.roleList = roleList;
        this.selectedOp = selectedOp;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_role_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RoleProfileDTO.DetailBean bean = roleList.get(position);
        holder.tVRoleName.setText(bean.getName());
        // The listener is set on every bind and captures this row's bean, so a recycled row edits
        // the profile it now shows.
        holder.btnEditRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddEditRoleActivity.class);
                intent.putExtra("operatorDTO", selectedOp);
                intent.putExtra("roleBean", bean);
                // The context passed in must be an Activity, because the launch below casts it.
                // Any other Context throws ClassCastException when the edit control is tapped.
                intent.putExtra("indexValue", 2);
                ((Activity) context).startActivityForResult(intent, 5);
            }
        });
    }

    @Override
    public int getItemCount() {
        return roleList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tVRoleName;
        /**
         * Held as a plain View, so the layout is free to use any view type for the edit control.
         */
        View btnEditRole;

        public ViewHolder(View itemView) {
            super(itemView);
            tVRoleName = itemView.findViewById(R.id.tVRoleName);
            btnEditRole = itemView.findViewById(R.id.btnEditRole);
        }
    }
}
