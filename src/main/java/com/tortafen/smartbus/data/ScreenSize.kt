/*
 * Holds integer height and width; the constructor takes height first.
 */
package com.tortafen.smartbus.data

data class ScreenSize(
    val height: Int,
    val width: Int
)
