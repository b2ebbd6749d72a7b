/*
 * Mode flags whose values repeat across groups; for example, MANUAL_MODE and GET_ON_MODE are both
 * 0.
 */
package com.tortafen.smartbus.data

const val MANUAL_MODE = 0
const val AUTO_MODE = 1
const val GET_ON_MODE = 0
const val GET_OFF_MODE = 1
const val AUTO_ON_DUTY = 1
const val MANUAL_ON_DUTY = 2
