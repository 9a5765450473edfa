package com.velvilix.roadwaystravel.operator.listeners;

import android.util.SparseBooleanArray;

/**
 * checkedItems holds the checked state by position when several routes can be chosen.
 */
public interface RouteSelectListener {
    void onRouteSelected(int position, boolean isMultiSelect, SparseBooleanArray checkedItems);
}
