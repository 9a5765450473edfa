/*
 * Part of the stub server (see StubServer): the endpoints of the operator trip setup, staff and reports.
 */
package com.velvilix.roadwaystravel.stubserver;

final class TripSetupEndpoints {
    static void register(StubServer server) {
    }
}
