/*
 * Debug screen that reads a number from a text field and passes it to
 * SmartBusActivity.setRouteMachine. It also implements MqttListener with empty callbacks. myMqtt
 * is lazy, so a MyMqtt instance is only built when something first reads it.
 */
package com.tortafen.smartbus.ui.page

import android.widget.EditText
import android.widget.TextView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.mqtt.MqttListener
import com.tortafen.smartbus.mqtt.MyMqtt
import com.tortafen.smartbus.ui.BaseFragment
import com.tortafen.smartbus.ui.SmartBusActivity

class DebugFragment:BaseFragment(),MqttListener {

    private val myMqtt by lazy { MyMqtt(this) }

    override fun setupData() {
    }

    override fun onConnected() {
    }

    override fun onDisConnected() {
    }

    override fun onSendSuccess() {
    }

    override fun onReceive(topic: String?, message: String) {
    }

    override fun setupView() {
        requireView().findViewById<TextView>(R.id.debug_route_btn).also {
            it.setOnClickListener {
                val routeMachine = requireView().findViewById<EditText>(R.id.debug_route_et).text
                if(routeMachine != null){
                    // toIntOrNull gives null for empty, non-numeric or out-of-range input, so "12"
                    // sets machine 12 while "abc" is silently ignored.
                    val machine = routeMachine.toString().toIntOrNull()
                    if (machine != null) {
                        (requireActivity() as SmartBusActivity).setRouteMachine(machine)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.frag_debug
    }


}
