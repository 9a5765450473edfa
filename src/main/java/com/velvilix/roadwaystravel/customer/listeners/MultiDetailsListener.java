/*
 * Callbacks keyed by a detail row: one reports a price id with a passenger name, the other a text
 * value at a position.
 */
package com.velvilix.roadwaystravel.customer.listeners;

public interface MultiDetailsListener {
    void onPriceDetailChange(int detailRow, int priceId, String passengerName);
    void onMultiDetailTextChange(int detailRow,int detailPosition,String value);
}
