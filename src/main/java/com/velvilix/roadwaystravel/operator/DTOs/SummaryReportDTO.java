/*
 * Holds the sales summary reply: a status code, a message and detail rows. The rows keep the
 * reply's underscored key names as fields, each read back through a getter of the same name.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * Ticket sales between two dates: one detail row per trip date, route and issuer, with its ticket
 * count and amount.
 */
public class SummaryReportDTO {
    private int status;
    private String message;
    private List<DetailBean> detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public static class DetailBean {
        private String trip_date;
        private String route;
        private String issued_by;
        private int total_tkt;
        /**
         * total_amt is held as a long, so whole amounts beyond the int range of total_tkt still
         * fit; a fractional amount cannot be held.
         */
        private long total_amt;

        public String getTrip_date() {
            return trip_date;
        }

        public String getRoute() {
            return route;
        }

        public String getIssued_by() {
            return issued_by;
        }

        public int getTotal_tkt() {
            return total_tkt;
        }

        public long getTotal_amt() {
            return total_amt;
        }
    }
}
