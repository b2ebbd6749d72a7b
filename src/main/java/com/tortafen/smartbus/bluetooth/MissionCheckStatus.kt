/*
 * Three check states that a mission entry can take.
 */
package com.tortafen.smartbus.bluetooth

enum class MissionCheckStatus {
    UNCHECK, CHECK, FOCUS
}
