package com.tortafen.smartbus.phase3

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.tortafen.smartbus.common.SettingsManager

class FinishAlertDialogAction(private val fragment: AutoFragment) : (AlertDialog) -> Unit {

    /**
     * Settings are cleared before popBackStack, while requireActivity still resolves; it throws
     * once the fragment is detached.
     */
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        SettingsManager
            .clearAutoVehicleOnDutyPost(fragment.requireActivity())
        SettingsManager
            .clearDriverParse(fragment.requireActivity())
        fragment.findNavController().popBackStack()
    }
}
