/*
 * Holds one route's goal-list response as parsed by Gson. Each @SerializedName ties a field to its
 * JSON key, and GoalListBean holds one entry of the goalList array. Every field is a boxed type,
 * so a key absent from the JSON leaves the field null. The exceptions are stopId and current_goal,
 * which keep -1 because Gson builds beans through their no-argument constructors.
 */
package com.tortafen.smartbus.data.dataModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Goals {


    /**
     * routeName : XXXXXXXX
     * routeId : XXXX
     * epochtime : 1446457515
     * goalList : [{"people_get_on":1,"people_get_off":1,"distance_to_goal":1132,"est_epoch":1446457782,"markcount":1,"stopId":2048,"na":"北車","stop_sequence":1},{"people_get_on":2,"people_get_off":1,"distance_to_goal":2000,"est_epoch":1446457814,"markcount":2,"stopId":4096,"na":"北車","stop_sequence":2},{"people_get_on":2,"people_get_off":0,"distance_to_goal":6000,"est_epoch":1446457313,"markcount":20,"stopId":8192,"na":"北車","stop_sequence":3}]
     */

    @SerializedName("routeName")
    private String routeName;
    /**
     * A missing key leaves this null, so callers that unbox it must check first.
     */
    @SerializedName("routeId")
    private Integer routeId;
    @SerializedName("epochtime")
    private Long epochtime;
    /**
     * Gson keeps the JSON array order. Nothing here sorts entries by stop_sequence.
     */
    @SerializedName("goalList")
    private List<GoalListBean> goalList;

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public Long getEpochtime() {
        return epochtime;
    }

    public void setEpochtime(Long epochtime) {
        this.epochtime = epochtime;
    }

    public List<GoalListBean> getGoalList() {
        return goalList;
    }

    public void setGoalList(List<GoalListBean> goalList) {
        this.goalList = goalList;
    }

    /**
     * Static so Gson can create entries without an enclosing Goals instance.
     */
    public static class GoalListBean {
        /**
         * people_get_on : 1
         * people_get_off : 1
         * distance_to_goal : 1132
         * est_epoch : 1446457782
         * markcount : 1
         * stopId : 2048
         * na : 北車
         * stop_sequence : 1
         */
        @SerializedName("people_get_on")
        private Integer people_get_on;
        /**
         * Null when absent, like every Integer field here except stopId and current_goal.
         */
        @SerializedName("people_get_off")
        private Integer people_get_off;
        @SerializedName("distance_to_goal")
        private Integer distance_to_goal;
        @SerializedName("est_epoch")
        private Long est_epoch;
        @SerializedName("markcount")
        private Integer markcount;
        /**
         * Keeps -1 when the JSON has no stopId key, so callers can tell "absent" from a real id
         * without a null check.
         */
        @SerializedName("stopId")
        private Integer stopId = -1;
        @SerializedName("na")
        private String na;
        @SerializedName("stop_sequence")
        private Integer stop_sequence;
        /**
         * Defaults to -1 in the same way as stopId.
         */
        @SerializedName("current_goal")
        private Integer current_goal = -1;

        public Integer getPeople_get_on() {
            return people_get_on;
        }

        public void setPeople_get_on(Integer people_get_on) {
            this.people_get_on = people_get_on;
        }

        public Integer getPeople_get_off() {
            return people_get_off;
        }

        public void setPeople_get_off(Integer people_get_off) {
            this.people_get_off = people_get_off;
        }

        public Integer getDistance_to_goal() {
            return distance_to_goal;
        }

        public void setDistance_to_goal(Integer distance_to_goal) {
            this.distance_to_goal = distance_to_goal;
        }

        public Long getEst_epoch() {
            return est_epoch;
        }

        public void setEst_epoch(Long est_epoch) {
            this.est_epoch = est_epoch;
        }

        public Integer getMarkcount() {
            return markcount;
        }

        public void setMarkcount(Integer markcount) {
            this.markcount = markcount;
        }

        /**
         * Returns -1 when the key was absent, and null if the JSON gave an explicit null.
         */
        public Integer getStopId() {
            return stopId;
        }

        public void setStopId(Integer stopId) {
            this.stopId = stopId;
        }

        public String getNa() {
            return na;
        }

        public void setNa(String na) {
            this.na = na;
        }

        public Integer getStop_sequence() {
            return stop_sequence;
        }

        public void setStop_sequence(Integer stop_sequence) {
            this.stop_sequence = stop_sequence;
        }

        /**
         * Returns -1 unless the JSON carried current_goal or setCurrent_goal was called.
         */
        public Integer getCurrent_goal() {
            return current_goal;
        }

        public void setCurrent_goal(Integer current_goal) {
            this.current_goal = current_goal;
        }
    }
}
