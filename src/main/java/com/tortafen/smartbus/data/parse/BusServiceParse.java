/*
 * Maps one bus service record from JSON through Gson, including its route, schedule strings,
 * status, plate, an optional temporary flag, a nested driver and an ordered list of stops. Gson
 * fills the fields by their @SerializedName keys and builds the DriverBean and BusStopBean objects
 * in the same pass, so one fromJson call yields the whole tree. Every field is a boxed type or a
 * reference, so a key that is absent from the JSON leaves that field null rather than zero or
 * false. Nothing in the class validates or converts values; callers get the JSON text and numbers
 * exactly as parsed.
 */
package com.tortafen.smartbus.data.parse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusServiceParse {

    @SerializedName("busServiceId")
    private Integer busServiceId;
    @SerializedName("serviceCode")
    private String serviceCode;
    @SerializedName("busRouteId")
    private Integer busRouteId;
    @SerializedName("routeName")
    private String routeName;
    /**
     * serviceDayType, serviceDate and serviceTime are kept as the raw JSON text; nothing here
     * checks their format, so a caller that needs a date or time must parse them itself.
     */
    @SerializedName("serviceDayType")
    private String serviceDayType;
    @SerializedName("serviceDate")
    private String serviceDate;
    @SerializedName("serviceTime")
    private String serviceTime;
    @SerializedName("remarks")
    private String remarks;
    /**
     * Kept as a free string instead of an enum, so an unexpected status value parses without error
     * and must be handled by whoever compares it.
     */
    @SerializedName("serviceStatus")
    private String serviceStatus;
    @SerializedName("licensePlate")
    private String licensePlate;
    /**
     * Null when the driver key is absent or JSON null, so check getDriver() before calling its
     * getters.
     */
    @SerializedName("driver")
    private DriverBean driver;
    /**
     * Boxed Boolean with three states: true, false, or null when the JSON omits the key.
     */
    @SerializedName("temporary")
    private Boolean temporary;
    @SerializedName("ticketRouteNum")
    private String ticketRouteNum;
    @SerializedName("routeNum")
    private String routeNum;
    /**
     * updateTime is the raw JSON string; no parsing or time zone handling happens here.
     */
    @SerializedName("updateTime")
    private String updateTime;
    /**
     * Gson keeps the JSON array order, so stops come back in the order the server listed them; the
     * list is null if the key is absent.
     */
    @SerializedName("busStop")
    private List<BusStopBean> busStop;

    public Integer getBusServiceId() {
        return busServiceId;
    }

    public void setBusServiceId(Integer busServiceId) {
        this.busServiceId = busServiceId;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public Integer getBusRouteId() {
        return busRouteId;
    }

    public void setBusRouteId(Integer busRouteId) {
        this.busRouteId = busRouteId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getServiceDayType() {
        return serviceDayType;
    }

    public void setServiceDayType(String serviceDayType) {
        this.serviceDayType = serviceDayType;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public DriverBean getDriver() {
        return driver;
    }

    public void setDriver(DriverBean driver) {
        this.driver = driver;
    }

    public String getTicketRouteNum() {
        return ticketRouteNum;
    }

    public void setTicketRouteNum(String ticketRouteNum) {
        this.ticketRouteNum = ticketRouteNum;
    }

    public String getRouteNum() {
        return routeNum;
    }

    public void setRouteNum(String routeNum) {
        this.routeNum = routeNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<BusStopBean> getBusStop() {
        return busStop;
    }

    public void setBusStop(List<BusStopBean> busStop) {
        this.busStop = busStop;
    }

    /**
     * getTemporary and isTemporary return the same field, so either name works; both give null for
     * a missing key, and unboxing that null throws.
     */
    public Boolean getTemporary() {
        return temporary;
    }

    public Boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(Boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Driver sub-object; ticketId is held as text and id as a nullable Integer, with no check that
     * either is present.
     */
    public static class DriverBean {

        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        @SerializedName("ticketId")
        private String ticketId;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTicketId() {
            return ticketId;
        }

        public void setTicketId(String ticketId) {
            this.ticketId = ticketId;
        }
    }

    /**
     * One stop of the service, with its id, name, three distance values, a status flag and
     * coordinates, all nullable.
     */
    public static class BusStopBean {

        @SerializedName("busStopId")
        private Integer busStopId;
        @SerializedName("stopName")
        private String stopName;
        /**
         * departDist, comingSoonDist and arrivalDist are separate nullable Integers; nothing here
         * orders or compares them, so any rule between the three must be enforced by the code that
         * reads them.
         */
        @SerializedName("departDist")
        private Integer departDist;
        @SerializedName("comingSoonDist")
        private Integer comingSoonDist;
        @SerializedName("arrivalDist")
        private Integer arrivalDist;
        @SerializedName("stopStatus")
        private Boolean stopStatus;
        /**
         * lon and lat are boxed Double values in whatever units the JSON uses; check both for null
         * before unboxing them for distance math.
         */
        @SerializedName("lon")
        private Double lon;
        @SerializedName("lat")
        private Double lat;

        /**
         * Same field as isStopStatus; either getter returns null when stopStatus was absent.
         */
        public Boolean getStopStatus() {
            return stopStatus;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLon() {
            return lon;
        }

        public void setLon(Double lon) {
            this.lon = lon;
        }

        public Integer getBusStopId() {
            return busStopId;
        }

        public void setBusStopId(Integer busStopId) {
            this.busStopId = busStopId;
        }

        public String getStopName() {
            return stopName;
        }

        public void setStopName(String stopName) {
            this.stopName = stopName;
        }

        public Integer getDepartDist() {
            return departDist;
        }

        public void setDepartDist(Integer departDist) {
            this.departDist = departDist;
        }

        public Integer getComingSoonDist() {
            return comingSoonDist;
        }

        public void setComingSoonDist(Integer comingSoonDist) {
            this.comingSoonDist = comingSoonDist;
        }

        public Integer getArrivalDist() {
            return arrivalDist;
        }

        public void setArrivalDist(Integer arrivalDist) {
            this.arrivalDist = arrivalDist;
        }

        public Boolean isStopStatus() {
            return stopStatus;
        }

        public void setStopStatus(Boolean stopStatus) {
            this.stopStatus = stopStatus;
        }
    }
}
