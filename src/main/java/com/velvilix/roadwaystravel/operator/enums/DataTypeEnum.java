/*
 * Nineteen data-type constants, each paired in its constructor with a fixed integer from 0 to 18
 * that getVal returns. Because the codes are set explicitly, reordering the constants does not
 * change them.
 */
package com.velvilix.roadwaystravel.operator.enums;

public enum DataTypeEnum {
    BUS_NO(0),
    BUS_NAME(1),
    BUS_TYPE(2),
    STAFF_TYPE(3),
    STAFF_MEMBER(4),
    RATING_TYPE(5),
    ROUTE(6),
    CONTACT(7),
    SORT_BY_ORDER(8),
    SORT_BY_SEAT(9),
    SORT_BY_NAME(10),
    OPERATOR_CONTACT_ROLE(11),
    PASSENGER_DETAIL(12),
    PASSENGER_TYPE(13),
    OPERATOR_AGENT(14),
    OPEN_DATE_TICKET(15),
    SORT_BY_PRICE(16),
    SORT_BY_LOCK_STATUS(17),
    PAYMENT_LOG(18);
    private int numVal;
    DataTypeEnum(int numVal) {
        this.numVal = numVal;
    }
    public int getVal(){
        return numVal;
    }
}
