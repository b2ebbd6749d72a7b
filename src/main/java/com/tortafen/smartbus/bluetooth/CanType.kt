package com.tortafen.smartbus.bluetooth

/**
 * Kinds of CanInfo reading. Every reading's value is carried as a String, not a number.
 */
enum class CanType {
    RPM, //引擎運轉速度
    ACCELERATOR_PEDAL_POSITION,// 加速度踏板位置
    ROAD_SPEED_LIMIT_STATUS,
    ENGINE_COOLANT_TEMPERATURE,// 引擎冷卻劑溫度
    ENGINE_FUEL_1_TEMPERATURE,// 引擎燃料1溫度
    ENGINE_OIL_LEVEL,// 引擎機油位
    WHEEL_BASED_VEHICLE_SPEED,// 車輪推算的車速
    ENGINE_INSTANTANOUS_FUEL_ECONOMY,// 引擎瞬間燃料經濟性
    ENGINE_AVERAGE_FUEL_ECONOMY,// 引擎平均燃料經濟性
    BRAKE_APPLICARION_PRESSURE,// 剎車氣壓
    FUEL_LEVEL_1,// 油箱液位
    FUEL_LEVEL_2,// 油箱液位2
    TOTAL_VEHICLE_DISTANCE,// 引擎里程
    BREAK_SWITCH, // 剎車開關
    POWER_INPUT
}
