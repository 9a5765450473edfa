/*
 * Holds one day's duty roster as nested read-only records. The top object carries a status code
 * and a list of buses. Each bus carries its name, route, departure time and type, plus a list of
 * staff records that give name, phone and designation.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * The staff duty roster of one day: status 1 and, in detail, each bus running that day with the
 * staff on it.
 */
public class StaffDutyDTO {
    private int status;
    /**
     * No setter assigns this list or staffDetail, so each stays null unless it is filled from
     * outside the class; check for null before iterating.
     */
    private List<BusBean> detail;

    public int getStatus() {
        return status;
    }

    public List<BusBean> getDetail() {
        return detail;
    }

    public static class BusBean {
        private String busName;
        private String route;
        private String depTime;
        private String busType;
        private List<StaffDetailBean> staffDetail;

        public String getBusName() {
            return busName;
        }

        public String getRoute() {
            return route;
        }

        public String getDepTime() {
            return depTime;
        }

        public String getBusType() {
            return busType;
        }

        public List<StaffDetailBean> getStaffDetail() {
            return staffDetail;
        }

        public static class StaffDetailBean {
            private String name;
            private String phoneNo;
            private String designation;

            public String getName() {
                return name;
            }

            public String getPhoneNo() {
                return phoneNo;
            }

            public String getDesignation() {
                return designation;
            }
        }
    }
}
