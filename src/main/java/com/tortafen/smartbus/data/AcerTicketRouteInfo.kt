/*
 * Shift and route record of nullable strings; every field defaults to null, so fields can be set
 * later.
 */
package com.tortafen.smartbus.data

class AcerTicketRouteInfo(
    var shiftStatus: String? = null,
    var routeID: String? = null,
    var routeDirect: String? = null,
    var routeBranch: String? = null,
    var startShiftTime: String? = null,
    var endShiftTime: String? = null,
    var driverID: String? = null,
)
