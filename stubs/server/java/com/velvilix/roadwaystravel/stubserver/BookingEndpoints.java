/*
 * Part of the stub server (see StubServer): the endpoints of the customer booking: booking/trips, refresh, book, passengerInfo, paymentConfirm, cancelQueue.
 */
package com.velvilix.roadwaystravel.stubserver;

final class BookingEndpoints {
    static void register(StubServer server) {
    }
}
