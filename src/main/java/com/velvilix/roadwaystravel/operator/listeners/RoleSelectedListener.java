package com.velvilix.roadwaystravel.operator.listeners;

/**
 * Called with the id of the role ticked or unticked and whether it is now selected.
 */
public interface RoleSelectedListener {
    void onRoleSelected(int roleId, boolean isSelected);
}
