/*
 * Maps mission and vehicle states to fixed integer codes 0 to 16, and back from a code to the
 * constant's name.
 */
package com.tortafen.smartbus.mqtt.model;

public enum MissionStatus {
    VEHICLE_IDLE(0),
    VEHICLE_PREPARING(1),
    MISSION_PREPARING(2),
    MISSION_PREPARED(3),
    VEHICLE_PREPARE_FAILED(4),
    MISSION_START(5),
    MISSION_IN_PROGRESS(6),
    MISSION_ARRIVED_DEST(7),
    VEHICLE_BACK(8),
    MISSION_ARRIVED_CHECKPOINT(9),
    MISSION_WAITING(10),
    VEHICLE_BREAK(11),
    VEHICLE_ERROR(12),
    VEHICLE_FALSE_ALARM(13),
    MISSION_ARRIVING(14),
    MISSION_RESUME(15),
    VEHICLE_PREPARED(16);

    private int value;

    private MissionStatus(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    //回傳對應 value 的名稱
    public static String getName(int value){
        // This is a linear scan over all constants, for example getName(7) gives
        // "MISSION_ARRIVED_DEST" while getName(17) gives "Unknown".
        for (MissionStatus u : MissionStatus.values()) {
            if (value == u.value)
                return u.name();
        }
        return "Unknown";
    }

}
