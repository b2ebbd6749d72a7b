/*
 * Immutable event record made of an integer id and a Long date.
 */
package com.tortafen.smartbus.data

data class AlcoholockEventInfo(
    val eventId: Int,
    val date: Long
)
