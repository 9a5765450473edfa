package com.velvilix.roadwaystravel.operator.DTOs;

import java.util.List;

/**
 * The choices a new or edited bus number is made from: its lot, zone and vehicle type, each an id
 * with the code shown in the spinners.
 */
public class AddBusNoDTO {
    private String status;
    private List<ListBean> lotList;
    private List<ListBean> zoneList;
    private List<ListBean> vTypeList;

    public String getStatus() {
        return status;
    }

    public List<ListBean> getLotList() {
        return lotList;
    }

    public List<ListBean> getZoneList() {
        return zoneList;
    }

    public List<ListBean> getVTypeList() {
        return vTypeList;
    }

    public static class ListBean {
        private int id;
        private String code;

        public int getId() {
            return id;
        }

        public String getCode() {
            return code;
        }
    }
}
