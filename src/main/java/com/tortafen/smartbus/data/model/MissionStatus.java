/*
 * Declares a class with no fields or methods, so its instances carry no state.
 */
package com.tortafen.smartbus.data.model;

public class MissionStatus {
}
