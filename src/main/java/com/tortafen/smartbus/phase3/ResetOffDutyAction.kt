package com.tortafen.smartbus.phase3

/**
 * Callback form of setOffDutyTask(false), the counterpart of AutoFragment.ForceOffDutyListener.
 */
class ResetOffDutyAction(private val fragment: AutoFragment) : () -> Unit {

    override fun invoke() {
        fragment.setOffDutyTask(false)
    }
}
