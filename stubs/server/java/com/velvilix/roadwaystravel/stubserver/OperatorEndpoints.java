/*
 * Part of the stub server (see StubServer): the endpoints of the operator sign-in and home: register, verifyOperator, startup, operator trips, notification history, QR payment log.
 */
package com.velvilix.roadwaystravel.stubserver;

final class OperatorEndpoints {
    static void register(StubServer server) {
    }
}
