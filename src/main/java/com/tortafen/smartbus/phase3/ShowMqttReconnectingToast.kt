/*
 * Shows one fixed toast; requireContext throws if the fragment is not attached.
 */
package com.tortafen.smartbus.phase3

import com.tortafen.smartbus.common.Utility

class ShowMqttReconnectingToast(private val fragment: AutoFragment) {

    fun run() {
        Utility.showToast(fragment.requireContext(), "Mqtt 重新連線中...")
    }
}
