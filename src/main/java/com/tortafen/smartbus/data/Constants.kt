/*
 * Shared values used across the app: app-bar states, car states, notification and intent
 * identifiers, MQTT topic names, route-machine codes and the broker URL. Every value is a
 * compile-time constant except MQTT_ROUTE_MACHINE_DEFAULT, which is a mutable top-level var that
 * any caller can change.
 */
package com.tortafen.smartbus.data

/**
 * The four app-bar values 0 to 3 are distinct, so each can serve as its own when-branch.
 */
const val BACK_APPBAR = 3
const val ON_DUTY_APPBAR = 1
const val CHECK_APPBAR = 2
const val LOGIN_APPBAR = 0

const val CAR_GO = 1
const val CAR_PREPARE = 2

const val MQTT_NOTIFICATION_ID = 100
const val MQTT_NOTIFICATION_CHANNEL_ID = "mqtt_channel_id"
const val MQTT_NOTIFICATION_CHANNEL_NAME = "mqtt_channel"

/**
 * Intents are matched on these string values, not on the constant names.
 */
const val ACTION_START_SERVICE = "ACTION_START_OR_RESUME_SERVICE"
const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
const val ACTION_NEW_PLAN_COMMAND = "ACTION_NEW_PLAN_COMMAND"

//Phase 3
const val MQTT_SubTopic_PHASE3_MODE = "phase3_mode"
const val MQTT_SubTopic_PHASE3_START = "phase3_start"
const val MQTT_SubTopic_PHASE3_ARRIVAL = "phase3_arrival"
const val MQTT_SubTopic_PHASE3_SERVICEBUS = "phase3_servicebus"

/**
 * The subscribe and publish names are identical for mission status and for the route machine.
 */
const val MQTT_SubTopic_MissionStatus = "mission_status"
const val MQTT_PubTopic_MissionStatus = "mission_status"

const val MQTT_SubTopic_RePlan_Require = "replan_require"
const val MQTT_PubTopic_Replan_Result = "replan_result"

const val MQTT_SubTopic_Door = "door"

const val MQTT_SubTopic_RouteMachine = "route_machine"
const val MQTT_PubTopic_RouteMachine = "route_machine"
const val ROUTE_MACHINE_JHANG_BIN = 2
/**
 * These codes run from 1 to 9, while the ROUTE_MACHINE_CMD_ values below use a separate range: 22
 * to 28, then 30 and 39.
 */
const val MQTT_ROUTE_MACHINE_BRAKE = 1
const val MQTT_ROUTE_MACHINE_TURN_LEFT = 2
const val MQTT_ROUTE_MACHINE_TURN_RIGHT = 3
const val MQTT_ROUTE_MACHINE_CHANGE_RIGHT = 4
const val MQTT_ROUTE_MACHINE_CHANGE_LEFT = 5
const val MQTT_ROUTE_MACHINE_COMING_SOON_RIGHT = 6
const val MQTT_ROUTE_MACHINE_COMING_SOON_LEFT = 7
const val MQTT_ROUTE_MACHINE_TURN_AROUND = 8
const val MQTT_ROUTE_MACHINE_DODGE = 9
const val ROUTE_MACHINE_CMD_BRAKE = 22
const val ROUTE_MACHINE_CMD_TURN_LEFT = 23
const val ROUTE_MACHINE_CMD_TURN_RIGHT = 24
const val ROUTE_MACHINE_CMD_CHANGE_RIGHT = 25
const val ROUTE_MACHINE_CMD_CHANGE_LEFT = 26
const val ROUTE_MACHINE_CMD_COMING_SOON_RIGHT = 27
const val ROUTE_MACHINE_CMD_COMING_SOON_LEFT = 28
const val ROUTE_MACHINE_CMD_DODGE = 30
const val ROUTE_MACHINE_CMD_TURN_AROUND = 39


const val MQTT_PubTopic_Path = "path"

/**
 * Starts at 0, which matches none of the MQTT_ROUTE_MACHINE_ codes 1 to 9.
 */
var MQTT_ROUTE_MACHINE_DEFAULT = 0

const val MQTT_SubTopic_StationInfo = "station_info"

private const val hostIp = "192.168.1.11"
/**
 * Built at compile time from hostIp, giving a plain TCP broker URL.
 */
const val MQTT_URL = "tcp://$hostIp:1883"
private const val port = "1883"
