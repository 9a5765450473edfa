package com.velvilix.roadwaystravel.operator.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

/**
 * isBook tells whether the seat is picked for booking (a free seat) or for unbooking (a booked
 * one), and isSelected whether it is now picked or dropped.
 */
public interface OpSeatSelectListener {
    void seatSelected(OpTripDto.SeatLayoutBean seat,boolean isBook,boolean isSelected);
}
