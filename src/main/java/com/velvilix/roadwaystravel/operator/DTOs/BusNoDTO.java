package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * An operator's bus numbers as the bus-number setup screen receives them: code 1 carries the list
 * in busNoList, code 2 means there is none yet (the same reply then reads as an AddBusNoDTO).
 */
public class BusNoDTO {
    private int code;
    private List<BusNoListBean> busNoList;

    public int getCode() {
        return code;
    }

    public List<BusNoListBean> getBusNoList() {
        return busNoList;
    }

    public static class BusNoListBean {
        private int id;
        private String busno;

        public int getId() {
            return id;
        }

        public String getBusno() {
            return busno;
        }

        public void setBusno(String busno) {
            this.busno = busno;
        }
    }
}
