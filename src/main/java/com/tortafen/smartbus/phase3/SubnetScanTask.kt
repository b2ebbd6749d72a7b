package com.tortafen.smartbus.phase3

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubnetScanTask(private val fragment: AutoFragment) {

    suspend fun run() {
        // The scan runs on the caller's dispatcher; only the notice switches to Main.
        val reachableHosts = fragment.smartBusViewModel.scanNetwork("192.168.1", 3000)

        withContext(Dispatchers.Main) {
            ReachableHostsNotice(fragment, reachableHosts).run()
        }
    }
}
