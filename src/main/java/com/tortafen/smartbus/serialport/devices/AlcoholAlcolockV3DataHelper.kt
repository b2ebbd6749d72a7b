package com.tortafen.smartbus.serialport.devices

private const val BITS_OF_BYTE = 8

/**
 * 0x8C is the bit-reversed CRC-8/MAXIM polynomial 0x31, used for LSB-first processing.
 */
private const val CRC_8_MAXIM_POLYNIMIAL = 0x8C

private const val CRC_8_MAXIM_INITIAL_VALUE = 0x00
