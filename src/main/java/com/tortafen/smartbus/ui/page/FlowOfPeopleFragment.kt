/*
 * Shows flow-of-people readings from the serial-port view model as a vertical text list, and
 * offers buttons that send commands to the counting camera. On each LiveData emission, the
 * observer empties rvListItems and refills it with one labelled line for each non-null field. It
 * then tells CustomAdapter to redraw. The adapter holds that same list instance, so changes show
 * up without handing it a new list. The query, clear and sync-time buttons each call
 * FlowOfPeopleCamera.sendCMDtoDevice directly.
 */
package com.tortafen.smartbus.ui.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.serialport.devices.FlowOfPeopleCamera
import com.tortafen.smartbus.ui.BaseFragment
import com.tortafen.smartbus.ui.SmartBusActivity
import com.tortafen.smartbus.serialport.SerialPortViewModel

class FlowOfPeopleFragment : BaseFragment() {

    /**
     * Tag for DebugHelper logs, taken from the runtime class name.
     */
    private val TAG = this.javaClass.simpleName
    private var myAdapter: CustomAdapter? = null

    /**
     * Resolved on first use, not at creation. The host activity must be a SmartBusActivity, or the
     * cast throws.
     */
    private val serialPortViewModel: SerialPortViewModel by lazy {
        (activity as SmartBusActivity).serialPortViewModel
    }

    private var rvListItems: ArrayList<String> = ArrayList()

    override fun getLayoutId() = R.layout.frag_flow_of_people

    override fun setupData() {

        serialPortViewModel.mFlowOfPeopleLiveData.observe(this) {
            DebugHelper.debugLog(TAG, it.toString())
            // Clearing first stops rows from piling up across emissions. Only non-null fields add
            // a row, so the list holds 0 to 9 lines; for example, an emission with only frontIn
            // and msg set shows two rows.
            rvListItems.clear()

            it.frontIn?.also { str-> "上車總人數(前門): $str".also { display -> rvListItems.add(display) } }
            it.frontOut?.also { str-> "下車總人數(前門): $str".also { display -> rvListItems.add(display) } }
            it.backIn?.also { str-> "上車總人數(後門): $str".also { display -> rvListItems.add(display) } }
            it.backOut?.also { str-> "下車總人數(後門): $str".also { display -> rvListItems.add(display) } }
            it.remainingPeople?.also { str-> "剩餘人數: $str".also { display -> rvListItems.add(display) } }
            it.doorState?.also { str-> "開關門狀態: $str".also { display -> rvListItems.add(display) } }
            it.cameraState?.also { str-> "鏡頭狀態: $str".also { display -> rvListItems.add(display) } }
            it.shelterState?.also { str-> "遮擋狀態: $str".also { display -> rvListItems.add(display) } }
            it.msg?.also { str-> "Msg: $str".also { display -> rvListItems.add(display) } }

            myAdapter?.notifyDataSetChanged()
        }

        myAdapter = CustomAdapter(rvListItems)
        // A vertical LinearLayoutManager gives one row per line, top to bottom.
        LinearLayoutManager(requireActivity()).apply {
            orientation = RecyclerView.VERTICAL
        }.also {
            requireView().findViewById<RecyclerView>(R.id.rvFlowOfPeople).apply {
                layoutManager = it
                adapter = myAdapter
            }
        }

    }

    override fun setupView() {
        requireView().findViewById<TextView>(R.id.tvQuery).setOnClickListener {
            // The query passes QUERY_FRONT_DOOR as the third argument, while the clear and
            // sync-time buttons pass null there.
            FlowOfPeopleCamera.sendCMDtoDevice(FlowOfPeopleCamera.CMD_COUNT_AND_STATE, 0, FlowOfPeopleCamera.QUERY_FRONT_DOOR)
        }

        requireView().findViewById<TextView>(R.id.tvClear).setOnClickListener {
            FlowOfPeopleCamera.sendCMDtoDevice(FlowOfPeopleCamera.CMD_CLEAR, 0, null)
        }

        requireView().findViewById<TextView>(R.id.tvSyncTime).setOnClickListener {
            FlowOfPeopleCamera.sendCMDtoDevice(FlowOfPeopleCamera.CMD_SYNC_TIME, 0, null)
        }
    }

    /**
     * Reads dataSet by reference, so row count and text always reflect the fragment's current list
     * contents.
     */
    class CustomAdapter(private val dataSet: ArrayList<String>) :
        RecyclerView.Adapter<CustomAdapter.ViewHolder>() {

        /**
         * Provide a reference to the type of views that you are using
         * (custom ViewHolder).
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view.findViewById(com.tortafen.naviking4g.R.id.item_serial_port_device_name)

        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            // Create a new view, which defines the UI of the list item
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_serialport_device, viewGroup, false)

            return ViewHolder(view)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

            // The text colour is set on every bind, so each recycled view gets the same white
            // colour whatever state it had before.
            viewHolder.textView.setTextColor(
                MyApplication.appContext.getColor(R.color.colorWhiteText)
            )
            viewHolder.textView.text = dataSet[position]
        }

        // Return the size of your dataSet (invoked by the layout manager)
        override fun getItemCount() = dataSet.size

    }
}
