/*
 * Carries an operator trip with its seat grid, boarding, drop and mid points, price lists and
 * passenger-detail questions, and flattens it into a Parcel for passing between screens. The outer
 * class writes its text fields first, then its counts, then six typed lists. Each nested bean
 * parcels itself through its own CREATOR, and PriceListBean is reused inside every point as well
 * as for the trip's own price list. Only the seat list, the booked count and the column count have
 * setters, so these are the parts a screen can change after the trip is loaded.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An operator's trip as operator/trips and operator/refresh send it (field names are the JSON
 * keys), passed between the operator screens as a Parcelable and kept as JSON for offline mode.
 * ticketPrice is text ("1200" or a comma list of prices); multiDetail is "true" when the trip has a
 * price list; offlineBook is kept on this device only.
 */
public class OpTripDto implements Parcelable {
    private String id;
    private String route;
    private String busType;
    private String operator;
    private String busNo;
    private String date;
    private String faceImage;
    private String departureTime;
    /**
     * Text rather than a number so that a comma list of prices fits; any arithmetic must split and
     * parse it first.
     */
    private String ticketPrice;
    private String multiDetail;
    private int inputTypeCode;
    private int noOfColumn;
    /**
     * totalSeat and bookedSeat are stored counts with no link to seatLayout: marking a seat booked
     * through its bean leaves bookedSeat unchanged until setBookedSeat is also called.
     */
    private int totalSeat;
    private int bookedSeat;
    private List<SeatLayoutBean> seatLayout;
    private List<PickupPointBean> pickupPoint;
    private List<DropPointBean> dropPoint;
    private List<MidPointBean> midPoint;
    private List<PriceListBean> ticketPriceList;
    /**
     * Holds each question's id and label; the answers travel separately in the booking requests.
     */
    private List<PassengerDetailBean> passengerDetail;

    /**
     * Each read here pairs with a write in writeToParcel; if busNo were dropped here but still
     * written, date would receive the bus number and every later field would shift.
     */
    protected OpTripDto(Parcel in) {
        id = in.readString();
        route = in.readString();
        busType = in.readString();
        operator = in.readString();
        busNo = in.readString();
        date = in.readString();
        faceImage = in.readString();
        departureTime = in.readString();
        ticketPrice = in.readString();
        multiDetail = in.readString();
        inputTypeCode = in.readInt();
        noOfColumn = in.readInt();
        totalSeat = in.readInt();
        bookedSeat = in.readInt();
        // The six lists come back in the order they were written: seat layout, pickup, drop, mid,
        // price list, passenger detail. Each one is null again if it was null when written.
        seatLayout = in.createTypedArrayList(SeatLayoutBean.CREATOR);
        pickupPoint = in.createTypedArrayList(PickupPointBean.CREATOR);
        dropPoint = in.createTypedArrayList(DropPointBean.CREATOR);
        midPoint = in.createTypedArrayList(MidPointBean.CREATOR);
        ticketPriceList = in.createTypedArrayList(PriceListBean.CREATOR);
        passengerDetail = in.createTypedArrayList(PassengerDetailBean.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getRoute() {
        return route;
    }

    public String getBusType() {
        return busType;
    }

    public String getOperator() {
        return operator;
    }

    public String getBusNo() {
        return busNo;
    }

    public String getDate() {
        return date;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public String getMultiDetail() {
        return multiDetail;
    }

    public int getInputTypeCode() {
        return inputTypeCode;
    }

    public int getNoOfColumn() {
        return noOfColumn;
    }

    /**
     * Lets a screen change the grid width after loading; later parcelling carries the new value.
     */
    public void setNoOfColumn(int noOfColumn) {
        this.noOfColumn = noOfColumn;
    }

    public int getTotalSeat() {
        return totalSeat;
    }

    public int getBookedSeat() {
        return bookedSeat;
    }

    /**
     * Stores the count as given; nothing checks it against totalSeat or the seat layout.
     */
    public void setBookedSeat(int bookedSeat) {
        this.bookedSeat = bookedSeat;
    }

    public List<SeatLayoutBean> getSeatLayout() {
        return seatLayout;
    }

    /**
     * Replaces the whole list reference; the new list is the one that gets parcelled from then on.
     */
    public void setSeatLayout(List<SeatLayoutBean> seatLayout) {
        this.seatLayout = seatLayout;
    }

    public List<PickupPointBean> getPickupPoint() {
        return pickupPoint;
    }

    public List<DropPointBean> getDropPoint() {
        return dropPoint;
    }

    public List<MidPointBean> getMidPoint() {
        return midPoint;
    }

    public List<PriceListBean> getTicketPriceList() {
        return ticketPriceList;
    }

    public List<PassengerDetailBean> getPassengerDetail() {
        return passengerDetail;
    }

    /**
     * Text fields, then the four ints, then the lists; the Parcel constructor depends on this
     * exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(route);
        dest.writeString(busType);
        dest.writeString(operator);
        dest.writeString(busNo);
        dest.writeString(date);
        dest.writeString(faceImage);
        dest.writeString(departureTime);
        dest.writeString(ticketPrice);
        dest.writeString(multiDetail);
        dest.writeInt(inputTypeCode);
        dest.writeInt(noOfColumn);
        dest.writeInt(totalSeat);
        dest.writeInt(bookedSeat);
        dest.writeTypedList(seatLayout);
        dest.writeTypedList(pickupPoint);
        dest.writeTypedList(dropPoint);
        dest.writeTypedList(midPoint);
        dest.writeTypedList(ticketPriceList);
        dest.writeTypedList(passengerDetail);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR to rebuild a trip from a Parcel.
     */
    public static final Creator<OpTripDto> CREATOR = new Creator<OpTripDto>() {
        @Override
        public OpTripDto createFromParcel(Parcel in) {
            return new OpTripDto(in);
        }

        @Override
        public OpTripDto[] newArray(int size) {
            // Sized array for bulk unparcelling; its slots start out null.
            return new OpTripDto[size];
        }
    };

    /**
     * One seat cell. getSeatLayout hands out the list itself, so setting a status or the offline
     * flag on a bean changes the trip that owns it, with no copy in between.
     */
    public static class SeatLayoutBean implements Parcelable {
        private String displayName;
        private String bookingStatus;
        private String bookedByCustomer;
        private boolean offlineBook;

        protected SeatLayoutBean(Parcel in) {
            displayName = in.readString();
            bookingStatus = in.readString();
            bookedByCustomer = in.readString();
            // offlineBook travels as one byte and comes back true for any nonzero value.
            offlineBook = in.readByte() != 0;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getBookingStatus() {
            return bookingStatus;
        }

        /**
         * Overwrites the status text in place; nothing here checks the value against any format.
         */
        public void setBookingStatus(String bookingStatus) {
            this.bookingStatus = bookingStatus;
        }

        public String getBookedByCustomer() {
            return bookedByCustomer;
        }

        public boolean getOfflineBook() {
            return offlineBook;
        }

        /**
         * Only this device sets the flag, and it is written into the Parcel, so it survives
         * passing the trip to another screen.
         */
        public void setOfflineBook(boolean offlineBook) {
            this.offlineBook = offlineBook;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayName);
            dest.writeString(bookingStatus);
            dest.writeString(bookedByCustomer);
            dest.writeByte((byte) (offlineBook ? 1 : 0));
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
     * A boarding point with a single price and a per-passenger-type price list; routeFlg is
     * parcelled as a byte, like offlineBook.
     */
    public static class PickupPointBean implements Parcelable {
        private int id;
        private String pointAddress;
        private boolean routeFlg;
        private double price;
        private List<PriceListBean> priceList;

        /**
         * Only the three point beans have a public no-argument constructor; since they have no
         * setters, one built this way keeps id 0, price 0.0 and a null address and price list.
         */
        public PickupPointBean() {
        }

        protected PickupPointBean(Parcel in) {
            id = in.readInt();
            pointAddress = in.readString();
            routeFlg = in.readByte() != 0;
            price = in.readDouble();
            // The nested price list is read completely, count first and then each element, before
            // the next point's fields, so its place in the sequence must match writeToParcel.
            priceList = in.createTypedArrayList(PriceListBean.CREATOR);
        }

        public int getId() {
            return id;
        }

        public String getPointAddress() {
            return pointAddress;
        }

        public boolean isRouteFlg() {
            return routeFlg;
        }

        public double getPrice() {
            return price;
        }

        public List<PriceListBean> getPriceList() {
            return priceList;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            // Same field order as the Parcel constructor: id, address, flag byte, price, price
            // list.
            dest.writeString(pointAddress);
            dest.writeByte((byte) (routeFlg ? 1 : 0));
            dest.writeDouble(price);
            dest.writeTypedList(priceList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PickupPointBean> CREATOR = new Creator<PickupPointBean>() {
            @Override
            public PickupPointBean createFromParcel(Parcel in) {
                return new PickupPointBean(in);
            }

            @Override
            public PickupPointBean[] newArray(int size) {
                return new PickupPointBean[size];
            }
        };
    }

    /**
     * A drop point is like the pickup point but has no routeFlg, so its Parcel layout is id,
     * address, price, price list.
     */
    public static class DropPointBean implements Parcelable {
        private int id;
        private String pointAddress;
        private double price;
        private List<PriceListBean> priceList;

        public DropPointBean() {
        }

        protected DropPointBean(Parcel in) {
            id = in.readInt();
            pointAddress = in.readString();
            price = in.readDouble();
            priceList = in.createTypedArrayList(PriceListBean.CREATOR);
        }

        public int getId() {
            return id;
        }

        public String getPointAddress() {
            return pointAddress;
        }

        public double getPrice() {
            return price;
        }

        public List<PriceListBean> getPriceList() {
            return priceList;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(pointAddress);
            dest.writeDouble(price);
            dest.writeTypedList(priceList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DropPointBean> CREATOR = new Creator<DropPointBean>() {
            @Override
            public DropPointBean createFromParcel(Parcel in) {
                return new DropPointBean(in);
            }

            @Override
            public DropPointBean[] newArray(int size) {
                return new DropPointBean[size];
            }
        };
    }

    /**
     * A mid point spans two places, pointFrom and pointTo, instead of one address; it is parcelled
     * as id, from, to, price, price list.
     */
    public static class MidPointBean implements Parcelable {
        private int id;
        private String pointFrom;
        private String pointTo;
        private double price;
        private List<PriceListBean> priceList;

        public MidPointBean() {
        }

        protected MidPointBean(Parcel in) {
            id = in.readInt();
            pointFrom = in.readString();
            pointTo = in.readString();
            price = in.readDouble();
            priceList = in.createTypedArrayList(PriceListBean.CREATOR);
        }

        public int getId() {
            return id;
        }

        public String getPointFrom() {
            return pointFrom;
        }

        public String getPointTo() {
            return pointTo;
        }

        public double getPrice() {
            return price;
        }

        public List<PriceListBean> getPriceList() {
            return priceList;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(pointFrom);
            dest.writeString(pointTo);
            dest.writeDouble(price);
            dest.writeTypedList(priceList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MidPointBean> CREATOR = new Creator<MidPointBean>() {
            @Override
            public MidPointBean createFromParcel(Parcel in) {
                return new MidPointBean(in);
            }

            @Override
            public MidPointBean[] newArray(int size) {
                return new MidPointBean[size];
            }
        };
    }

    /**
     * One passenger type with its price in two currencies, both as text; also the element type of
     * every point's price list.
     */
    public static class PriceListBean implements Parcelable {
        private int id;
        private String passengerType;
        private String priceInRs;
        private String priceInDollar;

        /**
         * Reads id, then passengerType, priceInRs and priceInDollar, the order writeToParcel uses.
         */
        protected PriceListBean(Parcel in) {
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

        /**
         * Also used by each point bean to rebuild its nested price list.
         */
        public static final Creator<PriceListBean> CREATOR = new Creator<PriceListBean>() {
            @Override
            public PriceListBean createFromParcel(Parcel in) {
                return new PriceListBean(in);
            }

            @Override
            public PriceListBean[] newArray(int size) {
                return new PriceListBean[size];
            }
        };
    }

    /**
     * Unlike the customer trip's detail bean, the id here is an int, parcelled with writeInt and
     * readInt, so the two beans cannot share one Parcel layout.
     */
    public static class PassengerDetailBean implements Parcelable {
        private int id;
        private String detail;

        protected PassengerDetailBean(Parcel in) {
            id = in.readInt();
            detail = in.readString();
        }

        public int getId() {
            return id;
        }

        public String getDetail() {
            return detail;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(detail);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArrayList when the outer trip rebuilds its passenger-detail list.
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
