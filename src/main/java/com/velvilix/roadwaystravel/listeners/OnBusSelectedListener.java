/*
 * Callback that receives the bus number list entry that was chosen.
 */
package com.velvilix.roadwaystravel.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.BusNoDTO;

public interface OnBusSelectedListener {
    void onBusSelected(BusNoDTO.BusNoListBean busNoDto);
}
