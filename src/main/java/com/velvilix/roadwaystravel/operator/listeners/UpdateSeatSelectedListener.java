/*
 * Callback that passes one seat layout entry along with a boolean state.
 */
package com.velvilix.roadwaystravel.operator.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

public interface UpdateSeatSelectedListener {
    void seatSelected(OpTripDto.SeatLayoutBean seatLayoutBean, boolean state);
}
