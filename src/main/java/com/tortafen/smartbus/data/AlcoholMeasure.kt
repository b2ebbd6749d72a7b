/*
 * Pairs an alcohol reading, held as a Double, with a text message.
 */
package com.tortafen.smartbus.data

data class AlcoholMeasure(val message: String, val alcoholValue: Double)
