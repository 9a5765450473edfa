package com.velvilix.roadwaystravel.customer.DTOs;

import java.util.List;

/**
 * One seat's passenger as the passengerInfo requests send it: the seat, the chosen price id ("-1"
 * for none), the name and the answers to the trip's detail questions.
 */
public class MultiDetailDTO {
    private String seat;
    private String id;
    private String name;
    private List<PassengerDetailBean> passengerDetail;

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PassengerDetailBean> getPassengerDetail() {
        return passengerDetail;
    }

    public void setPassengerDetail(List<PassengerDetailBean> passengerDetail) {
        this.passengerDetail = passengerDetail;
    }

    public static class PassengerDetailBean {
        private long id;
        private String detail;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
