/*
 * Part of the stub server (see StubServer): the endpoints of the operator seat booking: refresh, book, passengerInfo, cancelQueue, cancel, ticket PDF.
 */
package com.velvilix.roadwaystravel.stubserver;

final class SeatEndpoints {
    static void register(StubServer server) {
    }
}
