/*
 * A singleton callback that does nothing when invoked and needs no instance.
 */
package com.tortafen.smartbus.phase3

object EmptyAction4 : () -> Unit {

    override fun invoke() {
        // do nothing
    }
}
