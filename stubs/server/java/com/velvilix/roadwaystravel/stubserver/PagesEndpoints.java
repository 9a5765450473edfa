/*
 * Part of the stub server (see StubServer): the endpoints of the customer pages: ticket mail, complaint, about us, operator contacts.
 */
package com.velvilix.roadwaystravel.stubserver;

final class PagesEndpoints {
    static void register(StubServer server) {
    }
}
