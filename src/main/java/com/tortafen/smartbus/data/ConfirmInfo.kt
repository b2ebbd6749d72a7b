/*
 * Immutable trio of type, title and message strings; equality compares all three.
 */
package com.tortafen.smartbus.data

data class ConfirmInfo(
    val type: String,
    val title: String,
    val msg: String,
)
