/*
 * Announces one fixed message twice: as speech through the shared view model, then as a toast.
 */
package com.tortafen.smartbus.phase3

import com.tortafen.smartbus.common.Utility

class DispatchConfirmNotice(private val fragment: AutoFragment) {

    fun run() {
        fragment.globalViewModel.speakTtsLiveEvent.postValue("接獲任務請司機確認發車")
        Utility.showToast(fragment.requireActivity(), "接獲任務請司機確認發車")
    }
}
