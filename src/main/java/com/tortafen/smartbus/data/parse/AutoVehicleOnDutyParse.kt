package com.tortafen.smartbus.data.parse

import com.tortafen.smartbus.data.AutoVehicleOnDutyResponse

/**
 * The Phase-2 name of the api/Phase2/AutoVehicleOnDuty response; the Phase-3 model has the same shape.
 */
typealias AutoVehicleOnDutyParse = AutoVehicleOnDutyResponse
