/*
 * Part of the stub server (see StubServer): the endpoints of the operator templates, users and roles.
 */
package com.velvilix.roadwaystravel.stubserver;

final class TemplateEndpoints {
    static void register(StubServer server) {
    }
}
