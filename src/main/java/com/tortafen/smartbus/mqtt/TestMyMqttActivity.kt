/*
 * Test screen that drives a MyMqtt helper, which is built lazily with this activity passed in as
 * its MqttListener. The connect button uses the server URI from SettingsManager. The onConnected
 * callback subscribes to two topics, and onReceive logs each message and shows it on screen.
 */
package com.tortafen.smartbus.mqtt

import android.media.MediaPlayer
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager

class TestMyMqttActivity : AppCompatActivity(), MqttListener {
    /**
     * Created on first use, whether a button press or a listener callback, with this activity as
     * the constructor argument.
     */
    private val myMqtt: MyMqtt by lazy { MyMqtt(this) }
    private val TAG = javaClass.simpleName

    var mediaPlayer:MediaPlayer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_my_mqtt)

        findViewById<Button>(R.id.test_mqtt_connect_btn).setOnClickListener{
            myMqtt.connectMqtt(this,SettingsManager.getMqttServerUri(this))
        }

        findViewById<Button>(R.id.test_mqtt_disconnect_btn).setOnClickListener{
            myMqtt.disConnectMqtt(true)
        }

        findViewById<Button>(R.id.test_mqtt_topic_btn).setOnClickListener{


        }

        findViewById<Button>(R.id.test_mqtt_send_msg_btn).setOnClickListener{

        }

        findViewById<EditText>(R.id.test_mqtt_topic_et).setText("new_plan")



        findViewById<Button>(R.id.test_mqtt_sound1_btn).setOnClickListener {

        }

        // The cast throws ClassCastException if the application object is not a MyApplication.
        findViewById<Button>(R.id.test_mqtt_sound2_btn).setOnClickListener {
            (application as MyApplication).setSerialPort()
         }



        // Read once in onCreate, so a later change to the setting shows here only after the
        // activity is recreated.
        findViewById<TextView>(R.id.test_mqtt_goal_tv).text = "URL:${SettingsManager.getMqttServerUri(this)}"




    }

    /**
     * Subscriptions are requested from this listener callback rather than straight after
     * connectMqtt, and both use QoS 0.
     */
    override fun onConnected() {
        myMqtt.subscribeTopic("mission_status",0)
        myMqtt.subscribeTopic("route_machine",0)
    }

    override fun onDisConnected() {

    }

    override fun onReceive(topic: String?, message: String) {
        DebugHelper.debugLog(TAG,"message:$message")
        // Each message replaces the text of the previous one, so only the latest stays visible.
        findViewById<TextView>(R.id.test_mqtt_rec_msg).text = message
    }

    override fun onSendSuccess() {
        Toast.makeText(this,"Mqtt sendSuccess",Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()

    }



}
