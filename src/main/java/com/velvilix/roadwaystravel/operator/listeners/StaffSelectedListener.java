package com.velvilix.roadwaystravel.operator.listeners;

/**
 * Called with the id of the staff member ticked or unticked and whether it is now chosen.
 */
public interface StaffSelectedListener {
    void onStaffSelected(boolean isSelected, int staffId);
}
