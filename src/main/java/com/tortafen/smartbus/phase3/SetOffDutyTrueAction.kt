package com.tortafen.smartbus.phase3

/**
 * Callback form of setOffDutyTask(true), for a () -> Unit parameter.
 */
class SetOffDutyTrueAction(private val fragment: AutoFragment) : () -> Unit {

    override fun invoke() {
        fragment.setOffDutyTask(true)
    }
}
