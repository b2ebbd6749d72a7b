/*
 * Declares an empty class, with no fields or methods to hold data.
 */
package com.tortafen.smartbus.data.fleetms.parse;

public class UpdateEventDataJsonParse {
}
