/*
 * Modal, untitled list picker. It feeds mData into a vertical RecyclerView through
 * ListDialogAdapter, whose row taps call itemClick with the row index and then the dismiss lambda
 * passed in here.
 */
package com.tortafen.smartbus.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.R

/**
 * The defaults let the fragment manager create it again (rotation, process restore): the list comes
 * back from the saved state, while itemClick, which cannot be saved, is lost and a choice only
 * closes the dialog.
 */
class ListDialogFragment(
    var mData: ArrayList<String> = arrayListOf(),
    private val itemClick: (Int) -> Unit = {}
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.custom_list_dialog, container, false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is not cancelable, it closes only when a row is chosen.
        this.isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A saved list replaces mData before the adapter is built. Without saved state, or if the
        // key is absent, the constructor's list is kept.
        savedInstanceState?.getStringArrayList("mData")?.let { mData = it }

        val layoutMgr = LinearLayoutManager(requireActivity()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // The adapter holds the same ArrayList object as mData, not a copy, and the dismiss lambda
        // lets a row tap close this fragment.
        val adapter = ListDialogAdapter(
            requireActivity(),
            mData,
            itemClick,
            { dismiss() })
        requireView().findViewById<RecyclerView>(R.id.custom_list_recycler_view).apply {
            layoutManager = layoutMgr
            this.adapter = adapter
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("mData", mData)
    }
}
