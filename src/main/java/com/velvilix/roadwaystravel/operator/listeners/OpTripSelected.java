/*
 * Callback that passes a chosen trip together with the caller's request code.
 */
package com.velvilix.roadwaystravel.operator.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

public interface OpTripSelected {
    void onTripSelected(int requestCode, OpTripDto opTripDto);
}
