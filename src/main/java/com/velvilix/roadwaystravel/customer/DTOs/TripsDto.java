/*
 * Carries a customer-side trip with its seat grid, price list and passenger-detail questions, and
 * flattens it into a Parcel so one trip can cross between screens. The top-level class and each
 * nested bean write their fields in a fixed order and read them back in that same order through
 * their own CREATOR. The nested lists come after the scalar fields, each through its element
 * type's CREATOR. Apart from setNoOfColumn there are no setters, so the values stay as they were
 * parsed or unparcelled.
 */
package com.velvilix.roadwaystravel.customer.DTOs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One trip of the booking/trips answer (field names are the JSON keys), passed from the trip list
 * to the seat and confirmation screens as a Parcelable. bookingStatus of a seat is "Yes" (taken) or
 * "No" (free); displayName "na" is a gap in the grid.
 */
public class TripsDto implements Parcelable {
    private String id;
    private String busType;
    private String operator;
    private String date;
    private String departureTime;
    private String faceImage;
    private double ticketPrice;
    private double rating;
    private boolean multiPrice;
    private int inputTypeCode;
    private int noOfColumn;
    private List<String> amenities;
    private List<String> imgList;
    private List<SeatLayoutBean> seatLayout;
    private List<TicketPriceListBean> ticketPriceList;
    private List<PassengerDetailBean> passengerDetail;

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected TripsDto(Parcel in) {
        id = in.readString();
        busType = in.readString();
        operator = in.readString();
        date = in.readString();
        departureTime = in.readString();
        faceImage = in.readString();
        ticketPrice = in.readDouble();
        rating = in.readDouble();
        // Stored in the Parcel as one byte, 1 for true and 0 for false, and read back as true for
        // any nonzero byte.
        multiPrice = in.readByte() != 0;
        inputTypeCode = in.readInt();
        noOfColumn = in.readInt();
        // A null list passed to writeStringList comes back as null here, not as an empty list, so
        // callers still need a null check after the trip crosses screens.
        amenities = in.createStringArrayList();
        imgList = in.createStringArrayList();
        // Each typed list must be read with the CREATOR of the type written for it; reading seats
        // with another bean's CREATOR would take their strings as the wrong fields and throw off
        // every later read.
        seatLayout = in.createTypedArrayList(SeatLayoutBean.CREATOR);
        ticketPriceList = in.createTypedArrayList(TicketPriceListBean.CREATOR);
        passengerDetail = in.createTypedArrayList(PassengerDetailBean.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getBusType() {
        return busType;
    }

    public String getOperator() {
        return operator;
    }

    public String getDate() {
        return date;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public double getRating() {
        return rating;
    }

    public boolean isMultiPrice() {
        return multiPrice;
    }

    public int getInputTypeCode() {
        return inputTypeCode;
    }

    public int getNoOfColumn() {
        return noOfColumn;
    }

    /**
     * The only setter: the column count can change after parsing without rebuilding the trip, and
     * the new value is what writeToParcel passes on.
     */
    public void setNoOfColumn(int noOfColumn) {
        this.noOfColumn = noOfColumn;
    }

    public List<String> getAmenities() {
        return amenities;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public List<SeatLayoutBean> getSeatLayout() {
        return seatLayout;
    }

    public List<TicketPriceListBean> getTicketPriceList() {
        return ticketPriceList;
    }

    public List<PassengerDetailBean> getPassengerDetail() {
        return passengerDetail;
    }

    /**
     * Writes in the exact sequence the Parcel constructor reads; a field added to one method must
     * be added at the same position in the other, or every later field is read from the wrong
     * bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(busType);
        dest.writeString(operator);
        dest.writeString(date);
        dest.writeString(departureTime);
        dest.writeString(faceImage);
        dest.writeDouble(ticketPrice);
        dest.writeDouble(rating);
        dest.writeByte((byte) (multiPrice ? 1 : 0));
        dest.writeInt(inputTypeCode);
        dest.writeInt(noOfColumn);
        dest.writeStringList(amenities);
        dest.writeStringList(imgList);
        dest.writeTypedList(seatLayout);
        dest.writeTypedList(ticketPriceList);
        dest.writeTypedList(passengerDetail);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the trip from a Parcel,
     * so it must keep this name.
     */
    public static final Creator<TripsDto> CREATOR = new Creator<TripsDto>() {
        @Override
        public TripsDto createFromParcel(Parcel in) {
            return new TripsDto(in);
        }

        @Override
        public TripsDto[] newArray(int size) {
            // Lets Android allocate arrays of trips when it unparcels them in bulk.
            return new TripsDto[size];
        }
    };

    /**
     * One cell of the seat grid, parcelled as displayName then bookingStatus.
     */
    public static class SeatLayoutBean implements Parcelable {
        private String displayName;
        private String bookingStatus;

        protected SeatLayoutBean(Parcel in) {
            displayName = in.readString();
            bookingStatus = in.readString();
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getBookingStatus() {
            return bookingStatus;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayName);
            dest.writeString(bookingStatus);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SeatLayoutBean> CREATOR = new Creator<SeatLayoutBean>() {
            @Override
            public SeatLayoutBean createFromParcel(Parcel in) {
                return new SeatLayoutBean(in);
            }

            @Override
            public SeatLayoutBean[] newArray(int size) {
                return new SeatLayoutBean[size];
            }
        };
    }

    /**
     * One passenger type and its price; id is what the passenger type spinner reports.
     */
    public static class TicketPriceListBean implements Parcelable {
        private int id;
        private String passengerType;
        private String priceInRs;
        private String priceInDollar;

        /**
         * Reads id, passengerType and the two price texts in the order writeToParcel writes them;
         * the prices stay text and are not parsed here.
         */
        protected TicketPriceListBean(Parcel in) {
            id = in.readInt();
            passengerType = in.readString();
            priceInRs = in.readString();
            priceInDollar = in.readString();
        }

        public int getId() {
            return id;
        }

        public String getPassengerType() {
            return passengerType;
        }

        public String getPriceInRs() {
            return priceInRs;
        }

        public String getPriceInDollar() {
            return priceInDollar;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(passengerType);
            dest.writeString(priceInRs);
            dest.writeString(priceInDollar);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TicketPriceListBean> CREATOR = new Creator<TicketPriceListBean>() {
            @Override
            public TicketPriceListBean createFromParcel(Parcel in) {
                return new TicketPriceListBean(in);
            }

            @Override
            public TicketPriceListBean[] newArray(int size) {
                return new TicketPriceListBean[size];
            }
        };
    }

    /**
     * One detail the trip asks of each passenger; detail is its label, such as "Age".
     */
    public static class PassengerDetailBean implements Parcelable {
        /**
         * Parcelled as a long with writeLong and readLong; reading an int here instead would take
         * only part of those bytes and misread detail.
         */
        private long id;
        private String detail;

        protected PassengerDetailBean(Parcel in) {
            id = in.readLong();
            detail = in.readString();
        }

        public long getId() {
            return id;
        }

        public String getDetail() {
            return detail;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(detail);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArrayList in the outer constructor to rebuild each passenger-detail
         * question.
         */
        public static final Creator<PassengerDetailBean> CREATOR = new Creator<PassengerDetailBean>() {
            @Override
            public PassengerDetailBean createFromParcel(Parcel in) {
                return new PassengerDetailBean(in);
            }

            @Override
            public PassengerDetailBean[] newArray(int size) {
                return new PassengerDetailBean[size];
            }
        };
    }
}
