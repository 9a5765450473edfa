package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * The body of the operator's seat requests, sent as Gson JSON (field names are the JSON keys):
 * operator/book queues the seats (id, mobileSrlNo, seat, bookStatus) and operator/passengerInfo
 * books them for the passenger. Fields left unset are null and so left out of the JSON.
 */
public class OPBookRequestDTO {
    private String id;
    private String mobileSrlNo;
    private List<String> seat;
    private Integer bookStatus;
    private Integer inputTypeCode;
    private String ticketSrlNo;
    private Integer detailStatus;
    private Integer dropPointId;
    private Integer midPointId;
    private Integer pickupPointId;
    private Double discount;
    private Double priceDefined;
    private PassengerBasicDetailBean passengerBasicDetail;

    public void setId(String id) {
        this.id = id;
    }

    public void setMobileSrlNo(String mobileSrlNo) {
        this.mobileSrlNo = mobileSrlNo;
    }

    public void setSeat(List<String> seat) {
        this.seat = seat;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public void setInputTypeCode(int inputTypeCode) {
        this.inputTypeCode = inputTypeCode;
    }

    public void setTicketSrlNo(String ticketSrlNo) {
        this.ticketSrlNo = ticketSrlNo;
    }

    public void setDetailStatus(int detailStatus) {
        this.detailStatus = detailStatus;
    }

    public void setDropPointId(Integer dropPointId) {
        this.dropPointId = dropPointId;
    }

    public void setMidPointId(Integer midPointId) {
        this.midPointId = midPointId;
    }

    public void setPickupPointId(Integer pickupPointId) {
        this.pickupPointId = pickupPointId;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setPriceDefined(double priceDefined) {
        this.priceDefined = priceDefined;
    }

    public void setPassengerBasicDetail(PassengerBasicDetailBean passengerBasicDetail) {
        this.passengerBasicDetail = passengerBasicDetail;
    }

    /**
     * The passenger's name, phone, remark, agent and hand-written ticket number; also passed to
     * OpMultiDetailActivity as JSON.
     */
    public static class PassengerBasicDetailBean {
        private String remark;
        private String agent;
        private String ticketNo;
        private String phoneNo;
        private String passengerName;

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public void setTicketNo(String ticketNo) {
            this.ticketNo = ticketNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setPassengerName(String passengerName) {
            this.passengerName = passengerName;
        }
    }
}
