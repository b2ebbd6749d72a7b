/*
 * Door in/out and remaining counts as nullable Ints beside state strings; null defaults keep unset
 * counts apart from zero.
 */
package com.tortafen.smartbus.data

data class FlowOfPeopleInfo(
    var frontIn: Int? = null,
    var frontOut: Int? = null,
    var backIn: Int? = null,
    var backOut: Int? = null,
    var remainingPeople: Int? = null,
    var doorState: String? = null,
    var cameraState: String? = null,
    var shelterState : String? = null,
    var msg: String? = null,
)
