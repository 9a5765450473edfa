package com.velvilix.roadwaystravel.operator.listeners;

/**
 * Called with the chosen role request and whether several can be selected.
 */
public interface RoleSelectedListener {
    void onRoleSelected(int request, boolean isMultiSelect);
}
