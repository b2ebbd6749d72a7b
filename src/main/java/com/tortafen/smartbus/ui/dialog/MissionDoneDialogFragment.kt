/*
 * Dialog that shows a title and message taken from a MissionDoneInfo, offers setTime to fill its
 * time field, and closes before calling onConfirm when the confirm button is pressed. Layout
 * inflation, styling and disposal come from BaseDialogFragment.
 */
package com.tortafen.smartbus.ui.dialog

import android.os.Bundle
import android.widget.TextView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.data.MissionDoneInfo

/**
 * The defaults let the fragment manager create it again (rotation, process restore): the texts come
 * back from the saved state, while onConfirm, which cannot be saved, is lost.
 */
class MissionDoneDialogFragment(
        private var missionDoneInfo: MissionDoneInfo = MissionDoneInfo("", ""),
        private val onConfirm: () -> Unit = {}
) : BaseDialogFragment() {

    private val TAG = javaClass.simpleName

    override fun getLayoutId(): Int = R.layout.dialog_mission_done

    override fun setTime(time: String) {
        requireView().findViewById<TextView>(R.id.mission_done_dialog_time_tv).text = time
    }

    // Views are filled here, after onCreateView has returned the layout, so requireView finds
    // them. When there is saved state, missionDoneInfo is first rebuilt from the title and msg
    // keys, using empty strings for missing keys.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.run { missionDoneInfo = MissionDoneInfo(getString("title", ""), getString("msg", "")) }

        requireView().findViewById<TextView>(R.id.mission_done_dialog_title).text = missionDoneInfo.title
        requireView().findViewById<TextView>(R.id.mission_done_dialog_content_tv).text = missionDoneInfo.msg
        requireView().findViewById<TextView>(R.id.mission_done_dialog_confirm_btn).setOnClickListener {
            this.dismiss()
            onConfirm()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", missionDoneInfo.title)
        outState.putString("msg", missionDoneInfo.msg)
    }
}
