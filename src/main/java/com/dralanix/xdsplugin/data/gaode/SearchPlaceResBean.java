/*
 * Holds the reply to a place search: status fields as strings and a list of Tip entries, each one
 * a suggested place.
 */
package com.dralanix.xdsplugin.data.gaode;

import com.dralanix.xdsplugin.data.RspBean;

import java.util.ArrayList;
import java.util.List;

/**
 * GaoDe input tips (place search) response
 */
public class SearchPlaceResBean extends RspBean {

    /**
     * count, info, status and infocode are kept as received strings and have setters only, so this
     * class never reads them back.
     */
    private String count;
    private String info;
    private String status;
    private String infocode;
    /**
     * Created empty and never reassigned here; getTips returns this list itself, so callers add
     * and read tips through it.
     */
    private final List<Tip> tips = new ArrayList<>();

    public void setCount(String count) {
        this.count = count;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }

    public List<Tip> getTips() {
        return tips;
    }

    /**
     * A static nested class, so a Tip can exist without an outer response. Only id, address,
     * location and name have getters; adcode, district and typecode can be set but not read.
     */
    public static class Tip {
        private String id;
        private String adcode;
        private String address;
        private String district;
        private String location;    // "lng,lat"
        private String name;
        private String typecode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTypecode(String typecode) {
            this.typecode = typecode;
        }
    }
}
