/*
 * Callback that passes one seat layout entry with whether it is now selected.
 */
package com.velvilix.roadwaystravel.customer.listeners;

import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;

public interface SeatSelectedListener {
    void seatSelected(TripsDto.SeatLayoutBean seatLayoutBean, boolean isSeatSelected);
}
