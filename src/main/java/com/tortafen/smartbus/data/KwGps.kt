/*
 * Plain GPS fix with lat and lng kept as strings; speed and bearing default to 0.
 */
package com.tortafen.smartbus.data

class KwGps(
    var lat: String,
    var lng: String,
    var speed: Float = 0f,
    var bearing: Float = 0f
)
