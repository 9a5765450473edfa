package com.velvilix.roadwaystravel.operator.DTOs;

/**
 * A staff member on a trip; staffTypeId points into the staff type list.
 */
public class AddedStaffDTO {
    private String name;
    private String phoneNo;
    private int staffTypeId;

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getStaffTypeId() {
        return staffTypeId;
    }
}
