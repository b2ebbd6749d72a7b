package com.tortafen.smartbus.manager

import com.tortafen.smartbus.data.MQTT_ROUTE_MACHINE_DEFAULT

object RouteMachineManager {
    /* Machine Cmd */
    fun getRouteMachineCmd(code: Int, defaultRoute: Int): Int {
        return when (code) {
            MQTT_ROUTE_MACHINE_DEFAULT -> defaultRoute
            1 -> 22
            2 -> 23
            3 -> 24
            4 -> 25
            5 -> 26
            6 -> 27
            7 -> 28
            8 -> 39
            9 -> 30
            else -> defaultRoute
        }
    }
}
