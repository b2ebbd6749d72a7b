/*
 * Immutable pair of two Strings, title and msg, compared by value rather than identity.
 */
package com.tortafen.smartbus.data

data class IncomeInfo(
    val title: String,
    val msg: String
)
