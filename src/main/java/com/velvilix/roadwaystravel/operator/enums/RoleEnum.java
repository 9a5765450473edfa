/*
 * Fourteen role constants, each given a fixed integer from 0 to 13 in its constructor and read
 * through getRoleVal. The codes do not depend on declaration order.
 */
package com.velvilix.roadwaystravel.operator.enums;

public enum RoleEnum {
    ISSUE_TICKET (0),
    CANCEL_SEAT (1),
    LOCK_UNLOCK (2),
    BUS_NO_MOD (3),
    BUS_NAME_MOD (4),
    BUS_TYPE_MOD (5),
    ADD_UPDATE_STAFF (6),
    TRIP_EXTEND (7),
    SUMMARY_REPORT (8),
    CANCEL_OWN_SEAT (9),
    OFFLINE_TICKETING (10),
    HIDE_PASSENGER_DETAIL (11),
    EDIT_CHALANI (12),
    SMS_MTICKET (13);

    private int numVal;

    RoleEnum(int numVal) {
        this.numVal = numVal;
    }
    public int getRoleVal(){
        return numVal;
    }
}
