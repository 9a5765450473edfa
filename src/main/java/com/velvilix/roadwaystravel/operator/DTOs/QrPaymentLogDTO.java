package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * The operator's log of payments made by QR code: when, how much, for which ticket and the
 * payment's reference.
 */
public class QrPaymentLogDTO {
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
        private String txnDate;
        private String amount;
        private String ticketSrlNo;
        private String refId;

        public String getTxnDate() {
            return txnDate;
        }

        public String getAmount() {
            return amount;
        }

        public String getTicketSrlNo() {
            return ticketSrlNo;
        }

        public String getRefId() {
            return refId;
        }
    }
}
