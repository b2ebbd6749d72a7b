/*
 * A test screen built on BasePhase3Fragment, with its view binding created by
 * FragPhase3TestBinding::inflate. Tapping testBtn opens an alert dialog saying the task is
 * complete. The dialog says the vehicle will wait where it stands, or that the driver should move
 * it to a clearer stretch nearby if the stop is crowded.
 */
package com.tortafen.smartbus.phase3

import android.os.Bundle
import android.view.View
import com.tortafen.smartbus.databinding.FragPhase3TestBinding
import com.tortafen.smartbus.ui.AlertDialogHelper

class Phase3TestFragment : BasePhase3Fragment<FragPhase3TestBinding>(FragPhase3TestBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.testBtn.setOnClickListener {
            AlertDialogHelper.getAlertDialog(
                requireActivity(),
                "任務完成！",
                "自駕車將原地待班。\n若目前停等處人車擁擠，請隨車司機開至附近較空曠路段待班。"
            ) {}.show()
        }

        binding.testGrayBtn.setOnClickListener {

        }

        binding.testBlueBtn.setOnClickListener {

        }

        binding.testGreenBtn.setOnClickListener {
        }

    }
}
