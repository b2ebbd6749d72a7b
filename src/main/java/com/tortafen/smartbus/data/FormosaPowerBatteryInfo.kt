/*
 * Immutable record of ten values (two Strings, two Floats and six Ints) that is compared, hashed
 * and copied field by field through the generated data-class members.
 */
package com.tortafen.smartbus.data

data class FormosaPowerBatteryInfo(
    val FW_VER: String,
    val VB: Float,
    val IB: Float,
    val CIDR: String,
    val SOC: Int,
    val T_AVG: Int,
    val PROT: Int,
    val CompressCount: Int,
    val CompressCountSUM: Int,
    val SOH: Int
)
