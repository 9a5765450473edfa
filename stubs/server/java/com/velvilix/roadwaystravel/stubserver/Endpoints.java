/*
 * Part of the stub server (see StubServer): the list of endpoint groups it serves, one class per
 * area of the app.
 */
package com.velvilix.roadwaystravel.stubserver;

final class Endpoints {
    static void registerAll(StubServer server) {
        HomeEndpoints.register(server);
        BookingEndpoints.register(server);
        PagesEndpoints.register(server);
        OperatorEndpoints.register(server);
        SeatEndpoints.register(server);
        TripSetupEndpoints.register(server);
        TemplateEndpoints.register(server);
        OfflineEndpoints.register(server);
    }
}
