package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * The server's list of the notifications sent to this device; each body is the message's JSON
 * text.
 */
public class NotificationHistoryDTO {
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
        private String sent_date;
        private String title;
        private String body;

        public String getSent_date() {
            return sent_date;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
