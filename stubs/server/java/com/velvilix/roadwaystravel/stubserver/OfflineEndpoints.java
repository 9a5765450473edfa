/*
 * Part of the stub server (see StubServer): the endpoints of the operator offline mode: offline start-up and upload.
 */
package com.velvilix.roadwaystravel.stubserver;

final class OfflineEndpoints {
    static void register(StubServer server) {
    }
}
