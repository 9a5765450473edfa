package com.velvilix.roadwaystravel.operator.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

/**
 * state gives the new selection state of the seat, and isMultiSelect whether several seats can be
 * chosen.
 */
public interface OpSeatSelectListener {
    void seatSelected(OpTripDto.SeatLayoutBean seat,boolean state,boolean isMultiSelect);
}
