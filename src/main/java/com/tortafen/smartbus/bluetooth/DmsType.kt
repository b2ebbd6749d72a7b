/*
 * The DMS fields reported: the driver's name and a state.
 */
package com.tortafen.smartbus.bluetooth

enum class DmsType {
    DRIVER_NAME,
    STATE
}
