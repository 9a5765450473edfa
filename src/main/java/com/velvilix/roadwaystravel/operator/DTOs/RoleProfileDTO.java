package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;
import java.util.List;

/**
 * An operator's role profiles as operatorControl/bsopRoleProfile sends them (field names are the
 * JSON keys); each travels to the role screen as the "roleBean" extra. role is the comma list of
 * the RoleEnum values the profile grants, such as ",3,7".
 */
public class RoleProfileDTO {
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
        private String name;
        private String role;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRole() {
            return role;
        }
    }
}
