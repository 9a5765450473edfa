/*
 * Binds each RoleProfileDTO.DetailBean into a row_role_user_setup radio button and keeps the
 * chosen profile as a single int. The buttons sit in separate rows and the adapter does not group
 * them. Only rebinding against roleId decides which one is checked.
 */
package com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.RoleProfileDTO;
import com.velvilix.roadwaystravel.operator.listeners.RoleSelectedListener;

import java.util.List;

/**
 * The role profiles a user can be given, as a single choice: the row of roleId is checked (-1 for
 * none), and a tap reports that row's profile id to the listener, which sets it back with
 * setRoleId.
 */
public class RoleUserSetupAdapter extends RecyclerView.Adapter<RoleUserSetupAdapter.ViewHolder> {

    private List<RoleProfileDTO.DetailBean> roleList;
    private RoleSelectedListener listener;
    private LayoutInflater inflater;
    private int roleId;

    public RoleUserSetupAdapter(Context context, List<RoleProfileDTO.DetailBean> roleList, OperatorDTO.OperatorsBean selectedOp,
                                int roleId, RoleSelectedListener listener) {
        this.roleList = roleList;
        this.roleId = roleId;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the id. Rows keep their old check marks until the caller notifies the adapter
     * and they rebind.
     */
    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_role_user_setup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RoleProfileDTO.DetailBean bean = roleList.get(position);
        holder.rBRole.setText(bean.getName());
        // Only rows whose id equals roleId are checked. With roleId 3 and rows of ids 1, 3 and 7,
        // only the middle row is checked, and -1 checks none unless a profile has that id.
        holder.rBRole.setChecked(bean.getId() == roleId);
        holder.rBRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only reports the id, always with true. The radio button has already
                // checked itself, and the other rows update only once the caller sets roleId and
                // rebinds.
                listener.onRoleSelected(bean.getId(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return roleList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton rBRole;

        public ViewHolder(View itemView) {
            super(itemView);
            rBRole = itemView.findViewById(R.id.rBRole);
        }
    }
}
