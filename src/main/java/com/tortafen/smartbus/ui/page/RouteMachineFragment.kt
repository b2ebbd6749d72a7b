/*
 * Fills a grid with one clickable label per entry of the vehicle_events string array. A tap shows
 * a toast and passes that entry's zero-based array position to SmartBusActivity.setRouteMachine.
 */
package com.tortafen.smartbus.ui.page

import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.ui.BaseFragment
import com.tortafen.smartbus.ui.SmartBusActivity

class RouteMachineFragment : BaseFragment() {
    override fun setupData() {

    }
    override fun setupView() {

        // The order of this array decides which number each event sends.
        val eventNames = resources.getStringArray(R.array.vehicle_events)

        var i = 0
        for (name in eventNames){
            // Capture the current index for the click listener
            val index = i
            val textView = TextView(requireActivity()).apply {
                // i equals index at this point, so the shown number matches the value sent on
                // click.
                text = "$i. $name"
                textSize = 16f
                gravity = Gravity.CENTER
                background = requireActivity().getDrawable(R.drawable.bg_cam)
                // Converts 10 and 15 dp to pixels; at density 2.0 that gives 20 and 30 px.
                val verticalPadding = (10 * resources.displayMetrics.density).toInt()
                val horizontalPadding = (15 * resources.displayMetrics.density).toInt()
                setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                    verticalPadding)
                setOnClickListener(){
                    Utility.showToast(requireContext(),"send: $index  $name")
                    (requireActivity() as SmartBusActivity).setRouteMachine(index)
                }
            }

            // Labels are appended in array order, so the grid shows them in that order.
            requireView()
                .findViewById<GridLayout>(R.id.route_machine_gridlayout)
                .addView(textView)
            i += 1
        }
    }
    override fun getLayoutId() = R.layout.frag_route_machine
}
