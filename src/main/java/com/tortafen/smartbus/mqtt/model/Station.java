package com.tortafen.smartbus.mqtt.model;

/**
 * Payload of the "station_info" topic. No member of it is read yet.
 */
public class Station {
}
