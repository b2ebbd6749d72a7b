/*
 * Untitled, one-button alert dialog that can be closed only through its button, which runs the
 * caller's callback and then dismisses.
 */
package com.tortafen.smartbus.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tortafen.smartbus.R

/**
 * The defaults let the fragment manager create it again (rotation, process restore): the texts come
 * back from the saved state, while onClickEvent, which cannot be saved, is lost.
 */
class CustomAlertDialogFragment(private var message: String = "", private var buttonText: String = "", private val onClickEvent: () -> Unit = {}) : DialogFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View =
                LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, container, false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With isCancelable false, back presses and touches outside the dialog do not close it, so
        // the button is the only way out.
        this.isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved values replace the constructor's, so the texts survive even when the fragment was
        // rebuilt with empty defaults. A missing key falls back to an empty string.
        savedInstanceState?.run { message = getString("message", ""); buttonText = getString("buttonText", "") }
        requireView().findViewById<TextView>(R.id.alert_dialog_message).text = message
        requireView().findViewById<TextView>(R.id.alert_dialog_btn).text = buttonText
        requireView().findViewById<TextView>(R.id.alert_dialog_btn).setOnClickListener {
            // The callback runs first and dismiss follows, so the dialog still closes when the
            // callback is the empty default.
            onClickEvent()
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("message", message)
        outState.putString("buttonText", buttonText)
    }
}
