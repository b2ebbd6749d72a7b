/*
 * Wraps a CarInfoType tag with optional, mutable CAN, DMS, ADAS or TPMS payloads.
 */
package com.tortafen.smartbus.bluetooth

data class CarInfoEntity(
    val carInfoType: CarInfoType,
    var canInfo: CanInfo? = null,
    var dmsInfo: DmsInfo? = null,
    var adasInfo: AdasInfo? = null,
    var tpmsInfo: TpmsInfo? = null
)
