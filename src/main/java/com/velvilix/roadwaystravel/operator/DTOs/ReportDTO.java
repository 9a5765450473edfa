/*
 * Holds one report row, made of nine strings and a boolean flag, and carries it through an Android
 * Parcel. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them, so the two methods must change together. CREATOR is the hook the platform calls to rebuild
 * instances from a Parcel.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportDTO implements Parcelable {

    /**
     * Entry point the platform uses to unparcel instances; newArray only allocates an array and
     * leaves every slot null.
     */
    public static final Creator<ReportDTO> CREATOR = new Creator<ReportDTO>() {
        @Override
        public ReportDTO createFromParcel(Parcel in) {
            return new ReportDTO(in);
        }

        @Override
        public ReportDTO[] newArray(int size) {
            return new ReportDTO[size];
        }
    };

    private String seat;
    private String bookedBy;
    private String passenger;
    private String pickupPoint;
    private String passengerType;
    private String ticketId;
    private String remark;
    private String issuedDate;
    private String totalAmt;
    private boolean esewaFlg;

    /**
     * The reads must follow writeToParcel's order exactly. A missing or swapped read would shift
     * every later string into the wrong field and misread the trailing flag byte.
     */
    protected ReportDTO(Parcel in) {
        seat = in.readString();
        bookedBy = in.readString();
        passenger = in.readString();
        pickupPoint = in.readString();
        passengerType = in.readString();
        ticketId = in.readString();
        remark = in.readString();
        issuedDate = in.readString();
        totalAmt = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        esewaFlg = in.readByte() != 0;
    }

    public String getBookedBy() {
        return bookedBy;
    }

    public void setBookedBy(String bookedBy) {
        this.bookedBy = bookedBy;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getPassengerType() {
        return passengerType;
    }

    public void setPassengerType(String passengerType) {
        this.passengerType = passengerType;
    }

    public String getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(String pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

    public boolean isEsewaFlg() {
        return esewaFlg;
    }

    public void setEsewaFlg(boolean esewaFlg) {
        this.esewaFlg = esewaFlg;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seat);
        dest.writeString(bookedBy);
        dest.writeString(passenger);
        dest.writeString(pickupPoint);
        dest.writeString(passengerType);
        dest.writeString(ticketId);
        dest.writeString(remark);
        dest.writeString(issuedDate);
        dest.writeString(totalAmt);
        // The flag travels as a single byte, 1 for true and 0 for false, which the readByte check
        // in the constructor turns back into a boolean.
        dest.writeByte((byte) (esewaFlg ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }
}
