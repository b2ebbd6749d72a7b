/*
 * Gson fills these nested beans from the JSON tree. routes holds RoutesBean entries, each
 * RoutesBean holds SubRoutesBean entries, and each of those holds a list of StationsBean stops
 * with coordinates and three distance thresholds. Every getter returns its field as stored, so the
 * lists are shared, not copied. Any list whose key is absent stays null.
 */
package com.tortafen.smartbus.data.model;

import java.util.List;

/**
 * Gson model of assets/routes.json: routes, each with its sub-routes and their stations.
 */
public class RouteInfos {

    /**
     * Null when the JSON has no "routes" key, so callers must check it before iterating.
     */
    private List<RoutesBean> routes;

    public List<RoutesBean> getRoutes() {
        return routes;
    }

    public void setRoutes(List<RoutesBean> routes) {
        this.routes = routes;
    }

    /**
     * Declared static, so an instance needs no enclosing RouteInfos.
     */
    public static class RoutesBean {
        /** Route number shown on the route display; must parse as an Int. */
        private String routeNum;
        /** Text for the road-name display. */
        private String routeName;
        /** Route number as the ticket machine knows it. */
        private String ticketRouteNum;
        /**
         * One route can carry several sub-routes; this is null when the key is missing.
         */
        private List<SubRoutesBean> subRoutes;

        public String getRouteNum() {
            return routeNum;
        }

        public void setRouteNum(String routeNum) {
            this.routeNum = routeNum;
        }

        public String getRouteName() {
            return routeName;
        }

        public void setRouteName(String routeName) {
            this.routeName = routeName;
        }

        public String getTicketRouteNum() {
            return ticketRouteNum;
        }

        public void setTicketRouteNum(String ticketRouteNum) {
            this.ticketRouteNum = ticketRouteNum;
        }

        public List<SubRoutesBean> getSubRoutes() {
            return subRoutes;
        }

        public void setSubRoutes(List<SubRoutesBean> subRoutes) {
            this.subRoutes = subRoutes;
        }

        public static class SubRoutesBean {
            /**
             * Stops keep the order the JSON array lists them in.
             */
            private List<StationsBean> stations;

            public List<StationsBean> getStations() {
                return stations;
            }

            public void setStations(List<StationsBean> stations) {
                this.stations = stations;
            }

            /**
             * One stop; a distance of 0 or less makes EbusManager use its default.
             */
            public static class StationsBean {
                private String Name;
                /**
                 * Boxed, so a stop without "Lat" or "Lon" leaves null here, and unboxing it would
                 * throw NullPointerException.
                 */
                private Double Lat;
                private Double Lon;
                /**
                 * These primitive ints stay 0 when their key is missing, which puts that stop in
                 * the 0-or-less default case.
                 */
                private int ComingSoonDist;
                private int ArrivalDist;
                private int DepartDist;

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }

                public Double getLat() {
                    return Lat;
                }

                public void setLat(Double Lat) {
                    this.Lat = Lat;
                }

                public Double getLon() {
                    return Lon;
                }

                public void setLon(Double Lon) {
                    this.Lon = Lon;
                }

                public int getComingSoonDist() {
                    return ComingSoonDist;
                }

                public void setComingSoonDist(int ComingSoonDist) {
                    this.ComingSoonDist = ComingSoonDist;
                }

                public int getArrivalDist() {
                    return ArrivalDist;
                }

                public void setArrivalDist(int ArrivalDist) {
                    this.ArrivalDist = ArrivalDist;
                }

                public int getDepartDist() {
                    return DepartDist;
                }

                public void setDepartDist(int DepartDist) {
                    this.DepartDist = DepartDist;
                }
            }
        }
    }
}
