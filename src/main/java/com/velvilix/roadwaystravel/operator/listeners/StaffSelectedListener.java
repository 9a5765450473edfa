package com.velvilix.roadwaystravel.operator.listeners;

/**
 * Called with the user role of the chosen staff and whether several can be chosen.
 */
public interface StaffSelectedListener {
    void onStaffSelected(boolean isMultiSelect, int userRole);
}
