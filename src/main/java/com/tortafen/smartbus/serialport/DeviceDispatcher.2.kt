package com.tortafen.smartbus.serialport

/**
 * String keys shared across the package; code that compares them depends on these exact values.
 */
const val ROUTE_LIHOW = "route_lihow"
const val ROUTE_YJ = "route_yj"
const val FLOW_OF_PEOPLE_CAMERA = "flow_of_people_camera"
