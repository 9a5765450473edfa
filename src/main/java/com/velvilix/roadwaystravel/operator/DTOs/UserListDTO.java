package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;
import java.util.List;

/**
 * An operator's users as configure/opContactList sends them (field names are the JSON keys); each
 * user travels to the edit screen as the "userBean" extra. routeId lists the ids of the routes the
 * user works on, roleProfileId the role profile that gives the user's rights.
 */
public class UserListDTO {
    private int status;
    private List<DetailBean> detail;

    public int getStatus() {
        return status;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public static class DetailBean implements Serializable {
        private int id;
        private String contact_name;
        private String mobile1;
        private String mobile2;
        private boolean verified;
        private int roleProfileId;
        private List<Integer> routeId;

        public int getId() {
            return id;
        }

        public String getContact_name() {
            return contact_name;
        }

        public String getMobile1() {
            return mobile1;
        }

        public String getMobile2() {
            return mobile2;
        }

        public boolean isVerified() {
            return verified;
        }

        public void setVerified(boolean verified) {
            this.verified = verified;
        }

        public int getRoleProfileId() {
            return roleProfileId;
        }

        public List<Integer> getRouteId() {
            return routeId;
        }
    }
}
