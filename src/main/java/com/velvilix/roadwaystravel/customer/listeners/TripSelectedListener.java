/*
 * Callback that passes a trip DTO together with a boolean flag.
 */
package com.velvilix.roadwaystravel.customer.listeners;

import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;

public interface TripSelectedListener {
    void onTripSelected(boolean flag, TripsDto tripsDto);
}
