package com.velvilix.roadwaystravel.operator.listeners;

import android.util.SparseBooleanArray;

/**
 * checkedItems holds the checked state of every route by route id.
 */
public interface RouteSelectListener {
    void onRouteSelected(int routeId, boolean isSelected, SparseBooleanArray checkedItems);
}
