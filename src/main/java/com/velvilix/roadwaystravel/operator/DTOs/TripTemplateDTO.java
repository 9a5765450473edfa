/*
 * Carries one trip template both ways: it is read from the template listing and, after edits
 * through its setters, sent back as the request body. The template id, route, trip count and
 * available dates have no setters, so an edit keeps them as read. Bus name, bus type, times,
 * stations, description, shift, dates and the pickup and drop lists can all be replaced. Every
 * nested bean implements Serializable, so the whole object graph can go into an Intent extra.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;
import java.util.List;

/**
 * A trip template as operatorControl/trips/template lists it (field names are the JSON keys). It
 * travels between the template screens as the "template" extra, and the whole object, as edited,
 * is the body of the extendTrip request: fromDate and toDate (yyyy-MM-dd) are the range to run it
 * on, shift is "Day" or "Night".
 */
public class TripTemplateDTO implements Serializable {
    private String templateId;
    private RouteBean route;
    private BusNameBean busName;
    private BusTypeBean busType;
    private String departureTime;
    private String departureStation;
    private String destinationStation;
    private String subDescription;
    private String shift;
    private String fromDate;
    private String toDate;
    /**
     * Nothing in this class ties availableTripsCount to the size of tripAvailableDates, so the two
     * can disagree.
     */
    private int availableTripsCount;
    /**
     * Every class reachable from these lists must stay Serializable; a field of a non-serializable
     * type would make Java serialization of the template fail when it is put in an extra.
     */
    private List<TripAvailableDatesBean> tripAvailableDates;
    private List<PickupPointsBean> pickupPoints;
    private List<DropPointsBean> dropPoints;

    public String getTemplateId() {
        return templateId;
    }

    public RouteBean getRoute() {
        return route;
    }

    public BusNameBean getBusName() {
        return busName;
    }

    /**
     * Replaces the reference. A caller that instead edits the bean from getBusName through setId
     * or setName changes this template in place.
     */
    public void setBusName(BusNameBean busName) {
        this.busName = busName;
    }

    public BusTypeBean getBusType() {
        return busType;
    }

    public void setBusType(BusTypeBean busType) {
        this.busType = busType;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getDepartureStation() {
        return departureStation;
    }

    public void setDepartureStation(String departureStation) {
        this.departureStation = departureStation;
    }

    public String getDestinationStation() {
        return destinationStation;
    }

    public void setDestinationStation(String destinationStation) {
        this.destinationStation = destinationStation;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getAvailableTripsCount() {
        return availableTripsCount;
    }

    public List<TripAvailableDatesBean> getTripAvailableDates() {
        return tripAvailableDates;
    }

    public List<PickupPointsBean> getPickupPoints() {
        return pickupPoints;
    }

    /**
     * Stores the list reference as given, not a copy, so later changes to the caller's list show
     * in this template. Use the copy constructors to edit points without touching another
     * template's list.
     */
    public void setPickupPoints(List<PickupPointsBean> pickupPoints) {
        this.pickupPoints = pickupPoints;
    }

    public List<DropPointsBean> getDropPoints() {
        return dropPoints;
    }

    /**
     * Same as setPickupPoints: the caller's list itself is kept.
     */
    public void setDropPoints(List<DropPointsBean> dropPoints) {
        this.dropPoints = dropPoints;
    }

    /**
     * Holds only a readable name; with no setter for route either, the route can't be changed
     * through this object.
     */
    public static class RouteBean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * id has a setter but no getter, so it can be set for the outgoing body but not read back
     * through this class; name is both readable and writable.
     */
    public static class BusNameBean implements Serializable {
        private int id;
        private String name;

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Same shape as BusNameBean: id is write-only and name is readable and writable.
     */
    public static class BusTypeBean implements Serializable {
        private int id;
        private String name;

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** A date the template has a trip on; available is false once that trip can't be sold. */
    public static class TripAvailableDatesBean implements Serializable {
        private String date;
        private boolean available;

        public String getDate() {
            return date;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    /** A pickup point; with routeFlg set, a passenger boarding here pays ticketPrice. */
    public static class PickupPointsBean implements Serializable {
        private String point;
        private String time;
        private boolean routeFlg;
        /**
         * An int, so fares hold whole numbers only; it is 0 when nothing has set it.
         */
        private int ticketPrice;

        public PickupPointsBean() {
        }

        /**
         * Copies each field of other into a separate bean. The fields are Strings, a boolean and
         * an int, so later changes to the copy never reach other. A null argument throws
         * NullPointerException.
         */
        public PickupPointsBean(PickupPointsBean other) {
            point = other.point;
            time = other.time;
            routeFlg = other.routeFlg;
            ticketPrice = other.ticketPrice;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public boolean isRouteFlg() {
            return routeFlg;
        }

        public void setRouteFlg(boolean routeFlg) {
            this.routeFlg = routeFlg;
        }

        public int getTicketPrice() {
            return ticketPrice;
        }

        public void setTicketPrice(int ticketPrice) {
            this.ticketPrice = ticketPrice;
        }
    }

    /** A drop point and the fare to it. */
    public static class DropPointsBean implements Serializable {
        private String point;
        private int ticketPrice;

        public DropPointsBean() {
        }

        /**
         * Copies point and ticketPrice, leaving the two beans independent, as PickupPointsBean's
         * copy constructor does.
         */
        public DropPointsBean(DropPointsBean other) {
            point = other.point;
            ticketPrice = other.ticketPrice;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public int getTicketPrice() {
            return ticketPrice;
        }

        public void setTicketPrice(int ticketPrice) {
            this.ticketPrice = ticketPrice;
        }
    }
}
