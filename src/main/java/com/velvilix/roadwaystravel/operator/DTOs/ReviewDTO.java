package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * Customer reviews of an operator; status on a review is true once it has been seen.
 */
public class ReviewDTO {
    private int status;
    private List<DetailBean> detail;

    public int getStatus() {
        return status;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public static class DetailBean {
        private int id;
        private String review;
        private boolean status;

        public int getId() {
            return id;
        }

        public String getReview() {
            return review;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }
}
