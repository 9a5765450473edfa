/*
 * Three action constants, each holding a fixed integer code that getVal returns.
 */
package com.velvilix.roadwaystravel.operator.enums;

public enum  ActionEnum {
    ADD(0),
    REMOVE(1),
    RESET_OPERATOR_CONTACT(2);
    private int numVal;
    ActionEnum(int numVal) {
        this.numVal = numVal;
    }
    public int getVal(){
        return numVal;
    }
}
