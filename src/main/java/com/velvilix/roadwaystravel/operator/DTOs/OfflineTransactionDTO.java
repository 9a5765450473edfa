package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * The bookings made on one trip while offline, as operator/offlineBook takes them and as the
 * backup file holds them (field names are the JSON keys). Each passenger detail is one booking: its
 * seats, the price and discount per seat, the drop point text and the passenger's name and phone;
 * the offline database keeps each one as its own JSON row.
 */
public class OfflineTransactionDTO {
    private String id;
    private String mobileSrlNo;
    private List<PassengerDetailBean> passengerDetail;

    public void setId(String id) {
        this.id = id;
    }

    public void setMobileSrlNo(String mobileSrlNo) {
        this.mobileSrlNo = mobileSrlNo;
    }

    public void setPassengerDetail(List<PassengerDetailBean> passengerDetail) {
        this.passengerDetail = passengerDetail;
    }

    public static class PassengerDetailBean {
        private double price;
        private double discount;
        private String name;
        private String contactNumber;
        private String dropPoint;
        private List<String> seat;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public void setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        public String getDropPoint() {
            return dropPoint;
        }

        public void setDropPoint(String dropPoint) {
            this.dropPoint = dropPoint;
        }

        public List<String> getSeat() {
            return seat;
        }

        public void setSeat(List<String> seat) {
            this.seat = seat;
        }
    }
}
