/*
 * A singleton callback that accepts a stop name and ignores it.
 */
package com.tortafen.smartbus.phase3

object EmptyStopNameAction : (String) -> Unit {

    override fun invoke(stopName: String) {
        // do nothing
    }
}
