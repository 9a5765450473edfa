/*
 * Holds the cancelled-ticket report as it is deserialized, with one nested bean per row. Neither
 * class has setters or constructors, so each field keeps whatever deserialization put in it, or
 * its default null.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * Cancelled tickets of an operator: status "success" and one report row per cancelled ticket.
 */
public class CancelReportDTO {
    private String status;
    private String message;
    private List<ReportBean> report;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ReportBean> getReport() {
        return report;
    }

    public static class ReportBean {
        private String seat;
        private String passenger;
        /**
         * The amount and all three dates are kept as text exactly as sent; any sum or date
         * comparison must parse them first.
         */
        private String totalAmt;
        private String tripDate;
        private String bookedBy;
        private String ticketId;
        private String canceledBy;
        private String issuedDate;
        private String cancelDate;

        public String getSeat() {
            return seat;
        }

        public String getPassenger() {
            return passenger;
        }

        public String getTotalAmt() {
            return totalAmt;
        }

        public String getTripDate() {
            return tripDate;
        }

        public String getBookedBy() {
            return bookedBy;
        }

        public String getTicketId() {
            return ticketId;
        }

        public String getCanceledBy() {
            return canceledBy;
        }

        public String getIssuedDate() {
            return issuedDate;
        }

        public String getCancelDate() {
            return cancelDate;
        }
    }
}
