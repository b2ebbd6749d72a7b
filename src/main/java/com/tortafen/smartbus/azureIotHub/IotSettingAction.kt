/*
 * Lists eight named action constants, starting with ACTION_NONE, with no behaviour attached.
 */
package com.tortafen.smartbus.azureIotHub

enum class IotSettingAction {
    ACTION_NONE,
    ACTION_REACTION,
    ACTION_RENEWTOKEN,
    ACTION_NEWVERSION,
    ACTION_CONNECTVPONMQTT,
    ACTION_UPLOAD_SCREENSHOT,
    ACTION_BLOB_TOKEN,
    ACTION_UPLOAD_CAN_LOG,
}
