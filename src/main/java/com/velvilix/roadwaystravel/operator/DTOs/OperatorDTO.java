package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;
import java.util.List;

/**
 * The operators a signed-in user works for, as the server lists them; each travels between the
 * operator screens as the "operatorDTO" extra.
 */
public class OperatorDTO {
    private List<OperatorsBean> operators;

    public List<OperatorsBean> getOperators() {
        return operators;
    }

    public static class OperatorsBean implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
