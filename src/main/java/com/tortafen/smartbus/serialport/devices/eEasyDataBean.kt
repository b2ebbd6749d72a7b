/*
 * A mutable holder whose fields start at zero or empty and keep those values until the decoder
 * sets them. A zero can therefore mean either a decoded zero or a field that was never set.
 */
package com.tortafen.smartbus.serialport.devices

/**
 * One eEasy EDCP status packet, as EEasyEDCPPacketDataHelper decodes it.
 */
class eEasyDataBean {
    var PROVIDER: String = ""
    var CAR_NUMBER: String = ""
    var ROUTE: String = ""
    var ROUTE_FEEDER: String = ""
    var CHARGE_STATE: Int = 0
    var CAR_STATE: Int = 0
    var AIR_CONDITION: Int = 0
    var DR_MILE: Float = 0f
    var REMAINING_BATTERY: Int = 0
    var SPEED: Int = 0
    var TIME_NOW: Long = 0
    var TOTAL_VOLTAGE: Float = 0f
    var LAT: Long = 0
    var LON: Long = 0
    var TOTAL_CURRENT: Float = 0f
    var BRAKES: Int = 0
    var MOTOR_SPEED: Int = 0
    var DATA_PROVIDER_CODE: Int = 0
    var DIRECTION: Int = 0
    var BATTERY_AVG_TEMP: Float = 0f
    var CAR_OUT_TEMP: Int = 0
    var ELEC_GATE_DEPTH: Int = 0
}
