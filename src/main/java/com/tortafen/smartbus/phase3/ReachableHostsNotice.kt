package com.tortafen.smartbus.phase3

import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.viewmodel.FileViewModel

class ReachableHostsNotice(private val fragment: AutoFragment, private val reachableHosts: List<String>) {

    /**
     * The same host list goes to the debug log, the dated VPON_API log and a toast; the fragment
     * must be attached.
     */
    fun run() {
        DebugHelper.debugLog(fragment.TAG, "Reachable hosts: $reachableHosts")
        fragment.fileViewModel.executeWriteLogByDate(
            FileViewModel.Type.VPON_API,
            "Reachable hosts: $reachableHosts"
        )

        Utility.showToast(
            fragment.requireActivity(),
            "Reachable hosts: $reachableHosts"
        )
    }
}
