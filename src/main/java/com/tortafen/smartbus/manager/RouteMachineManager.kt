/*
 * Converts a route-machine code received over MQTT into the command value used for the route
 * machine, with a caller-supplied fallback.
 */
package com.tortafen.smartbus.manager

import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_BRAKE
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_CHANGE_LEFT
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_CHANGE_RIGHT
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_COMING_SOON_LEFT
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_COMING_SOON_RIGHT
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_DEFAULT
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_DODGE
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_TURN_AROUND
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_TURN_LEFT
import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_TURN_RIGHT
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_BRAKE
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_CHANGE_LEFT
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_CHANGE_RIGHT
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_COMING_SOON_LEFT
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_COMING_SOON_RIGHT
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_DODGE
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_TURN_AROUND
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_TURN_LEFT
import com.tortafen.smartbus.data.ROUTE_MACHINE_CMD_TURN_RIGHT

/**
 * Holds no state, so it can be called from any thread.
 */
object RouteMachineManager {
    /* Machine Cmd */
    fun getRouteMachineCmd(code: Int, defaultRoute: Int): Int {
        // The DEFAULT code and any code matching none of the constants both return defaultRoute,
        // so the caller cannot tell them apart from the result; if two MQTT constants had the same
        // value, the earlier branch would win.
        return when (code) {
            MQTT_ROUTE_MACHINE_DEFAULT -> defaultRoute
            MQTT_ROUTE_MACHINE_BRAKE -> ROUTE_MACHINE_CMD_BRAKE
            MQTT_ROUTE_MACHINE_TURN_LEFT -> ROUTE_MACHINE_CMD_TURN_LEFT
            MQTT_ROUTE_MACHINE_TURN_RIGHT -> ROUTE_MACHINE_CMD_TURN_RIGHT
            MQTT_ROUTE_MACHINE_CHANGE_RIGHT -> ROUTE_MACHINE_CMD_CHANGE_RIGHT
            MQTT_ROUTE_MACHINE_CHANGE_LEFT -> ROUTE_MACHINE_CMD_CHANGE_LEFT
            MQTT_ROUTE_MACHINE_COMING_SOON_RIGHT -> ROUTE_MACHINE_CMD_COMING_SOON_RIGHT
            MQTT_ROUTE_MACHINE_COMING_SOON_LEFT -> ROUTE_MACHINE_CMD_COMING_SOON_LEFT
            MQTT_ROUTE_MACHINE_TURN_AROUND -> ROUTE_MACHINE_CMD_TURN_AROUND
            MQTT_ROUTE_MACHINE_DODGE -> ROUTE_MACHINE_CMD_DODGE
            else -> defaultRoute
        }
    }
}
