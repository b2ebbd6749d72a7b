/*
 * Immutable pair of a title and message text, compared by value.
 */
package com.tortafen.smartbus.data

data class MissionDoneInfo(
    val title: String,
    val msg: String
)
