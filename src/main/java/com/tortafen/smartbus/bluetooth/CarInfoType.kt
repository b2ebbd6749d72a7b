/*
 * Names the four kinds of vehicle data that CarInfoEntity can carry.
 */
package com.tortafen.smartbus.bluetooth

enum class CarInfoType {
    CAN, ADAS, DMS, TPMS
}
