/*
 * Shared constants: Chinese mission status labels, notification channel and id values, and the
 * intent actions that start and stop the service.
 */
package com.tortafen.smartbus.bluetooth

const val MISSION_PREPARED: String = "未開始"
const val MISSION_DOING:String = "進行中"
const val MISSION_DONE :String = "已配達"
const val MISSION_ERROR : String = "異常"


const val KW_NOTIFICATION_CHANNEL_ID = "kw_channel_id"
const val KW_NOTIFICATION_CHANNEL_NAME = "kw_channel_name"
const val KW_NOTIFICATION_ID = 101
const val KW_NOTIFICATION_ALERT_ID = 102


const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
/**
 * The value says START_OR_RESUME, unlike the constant's name.
 */
const val ACTION_START_SERVICE = "ACTION_START_OR_RESUME_SERVICE"
