/*
 * Callback that hands a single TripTemplateDTO to whichever class implements it.
 */
package com.velvilix.roadwaystravel.operator.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;

public interface ExtendRouteSelectedListener {
    void onExtendRouteSelected(TripTemplateDTO tripTemplateDTO);
}
