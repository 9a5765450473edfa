/*
 * Holds the server's endpoint URLs as public static strings, all built when the class loads from
 * one host base and a few path prefixes. The prefix fields operator, configure, opControl, generic
 * and booking combine with endpoint names by plain string concatenation, and some endpoints also
 * embed the fixed operatorId. Because every value is computed once at class initialization,
 * changing HOST_ID or operatorId afterwards leaves the URLs already built unchanged.
 */
package com.velvilix.roadwaystravel.utilities;

/**
 * Class to maintain all url api
 */
public class APIs {
    /**
     * Appended to sliderImage, operatorContact, aboutUs and getRoutes at class load; later
     * assignments do not reach those four URLs.
     */
    public static String operatorId = "367";
    /**
     * Base for every endpoint. All other URLs are built from it in static initializers, so
     * reassigning it later does not update them. The system property roadways.host points runs
     * and tests at another server, such as the stub server on this machine.
     */
    private static String HOST_ID = System.getProperty("roadways.host", "https://ticketing.example/customer/webresources");

    /**
     * These three prefixes end with a slash, so names added to them must not start with one; e.g.
     * opReport becomes HOST_ID + "/operatorControl/opReport".
     */
    private static String operator = HOST_ID + "/operator/";
    private static String configure = HOST_ID + "/configure/";
    private static String opControl = HOST_ID + "/operatorControl/";

    public static String opReport = opControl + "opReport";
    public static String opRemark = opControl + "opRemark";

    public static String extendTrip = opControl + "extendTrip";
    /**
     * Values ending in a slash, like this one and fcmHistory, are written so that a further path
     * segment can be concatenated directly.
     */
    public static String tripStaff = opControl + "tripStaff/";
    public static String updateTrip = opControl + "updateTrip";
    public static String fcmHistory = opControl + "fcmHistory/";

    public static String newDataType = opControl + "newDataType";
    public static String uploadImages = opControl + "uploadImage";
    public static String pdfDownload = opControl + "pdfDownload/";

    public static String dataTypeList = opControl + "dataTypeList";

    public static String addOpContact = opControl + "addOpContact";
    public static String sendSMS = opControl + "smsControlManual/";

    public static String extendTripData = opControl + "trips/template/";
    public static String bsopRoleProfile = opControl + "bsopRoleProfile/";
    public static String updateRemarkSeen = opControl + "updateRemarkSeen";
    public static String paymentLogReport = opControl + "paymentLogReport/";
    public static String roleProfileAction = opControl + "roleProfileAction";

    public static String QRCred = configure + "QRCred";

    public static String utilData = configure + "utilData/";

    public static String getStartup = configure + "startup/";
    /**
     * Unlike the other configure endpoints, this one carries a fixed trailing segment in the URL
     * itself.
     */
    public static String getVersion = configure + "getVersion/6";

    public static String opContactList = configure + "opContactList/";

    public static String offlineStartup = configure + "offlineStartup/";
    public static String opContactAction = configure + "opContactAction";

    public static String sliderImage = configure + "sliderImage/" + operatorId;
    public static String operatorContact = configure + "operatorContact/" + operatorId;
    public static String aboutUs = configure + "aboutUs/" + operatorId;


    public static String opBook = operator + "book";
    public static String opTripStaff = operator + "tripStaff";
    public static String cancel = operator + "cancel";
    public static String register = operator + "register";
    public static String getTripsOp = operator + "trips";
    public static String lockStatus = operator + "lockStatus";
    public static String busNumSetup = operator + "busNoSetup";
    public static String addNewBusNo = operator + "addNewBusNo";
    public static String opCancelQueue = operator + "cancelQueue";
    public static String bookedReport = operator + "bookedReport";
    public static String offlineUpload = operator + "offlineBook";
    public static String postNewBusNum = operator + "busNoAction";
    public static String addPaymentLog = operator + "addPaymentLog";
    public static String refreshSeatsOp = operator + "refresh";
    public static String verifyOperator = operator + "verifyOperator";
    public static String updateTxnSeats = operator + "updateTxnSeats";
    public static String opPassengerInfo = operator + "passengerInfo";
    public static String tktCancelReport = operator + "tktCancelReport";
    public static String passengerDetail = operator + "passengerDetail/";
    public static String updateTripBusNo = operator + "updateTripBusNo";
    public static String updatePassengerDetail = operator + "updatePassengerDetail/";

    /**
     * These two prefixes have no trailing slash, so their endpoint names start with one; they sit
     * above their users because Java initializes statics in text order and rejects a forward
     * reference by simple name.
     */
    private static String generic = HOST_ID + "/generic";
    private static String booking = HOST_ID + "/booking";

    public static String complaint = generic + "/customerReview";
    public static String shareTicket = generic + "/ticketMail";

    public static String bookSeat = booking + "/book";
    public static String getTrips = booking + "/trips";
    public static String getRoutes = booking + "/routes/" + operatorId;
    public static String cancelQueue = booking + "/cancelQueue";
    public static String refreshSeats = booking + "/refresh/";
    public static String passengerInfo = booking + "/passengerInfo";
    public static String paymentConfirm = booking + "/paymentConfirm";

    /**
     * Built straight from HOST_ID rather than from the operator prefix, yet it gives the same
     * path: HOST_ID + "/operator/version".
     */
    public static String appVersion = HOST_ID + "/operator/version";

}
