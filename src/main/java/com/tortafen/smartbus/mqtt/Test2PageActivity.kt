/*
 * Connects to an MQTT broker when a button is pressed, subscribes to "car_info" and logs each
 * payload, while an Rx timer writes the current time into a TextView once a second. The client
 * lives in mqttClient and the timer subscription in timerDisposable, and both are released in
 * onDestroy. connectMqtt calls closeMqtt before building a new client, so the screen holds at most
 * one client at a time.
 */
package com.tortafen.smartbus.mqtt

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class Test2PageActivity: AppCompatActivity() {
    private val TAG = "TEST_" + javaClass.simpleName

    private var mqttClient: MqttAsyncClient? = null
    private var timerDisposable: Disposable? = null
    /**
     * Picks a number in the inclusive range min..max, since nextInt(max - min + 1) yields
     * 0..max-min; for (0, 999) the result runs from "clientId0" to "clientId999". The generator is
     * reseeded with the current millisecond on every call, so two calls within the same
     * millisecond return the same id.
     */
    var clientId = { min: Int, max: Int ->
        val rnd = Random()
        rnd.setSeed(System.currentTimeMillis())
        "clientId" + ( min + rnd.nextInt(max - min + 1))
    }


    /**
     * Builds a new options object on every read. With a clean session the broker keeps no
     * subscriptions between connections, which is why the subscribe happens in onSuccess on each
     * connect. Paho reads both numbers as seconds.
     */
    val mqttConnectOptions: MqttConnectOptions
        get() {
            val mqttConnectOptions = MqttConnectOptions()
            //清空缓存
            mqttConnectOptions.isCleanSession = true
            mqttConnectOptions.connectionTimeout = 10
            mqttConnectOptions.keepAliveInterval = 20
            return mqttConnectOptions
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_2_page_activity)
        findViewById<Button>(R.id.mqtt_connect_btn).setOnClickListener{
            connectMqtt(this)
        }

        timer()
    }

    override fun onDestroy() {
        // The timer is disposed first, so no further tick touches the views of the destroyed
        // screen.
        timerDisposable?.dispose()
        closeMqtt()
        super.onDestroy()
    }

    // Disconnects and closes the current client, so neither a new connect nor the destroyed screen
    // leaves one open.
    private fun closeMqtt() {
        val client = mqttClient ?: return
        // The field is cleared before closing, so the mqttClient?. calls in pending callbacks skip
        // this client.
        mqttClient = null
        try {
            // Waits 0 ms for in-flight work, then up to 1000 ms for the disconnect to finish.
            if (client.isConnected) client.disconnectForcibly(0, 1000)
            client.close(true)
        } catch (e: MqttException) {
            DebugHelper.debugLog(TAG, "close error $e")
        }
    }

    fun timer(){
        // Emits at once and then every second. The subscription is delivered on the main thread so
        // onNext may touch views, and onSubscribe keeps the Disposable for onDestroy.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    timerDisposable = d
                }

                override fun onNext(t: Long) {
                    val mqttTimerView = findViewById<TextView>(R.id.mqtt_timer)
                    mqttTimerView.text = curTime
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }



    val curTime: String
        get() {
            val curDate = System.currentTimeMillis()
            // "hh" is a 12-hour clock with no AM/PM marker, and the pattern puts two spaces
            // between date and time.
            val formatter = SimpleDateFormat("yyyy-MM-dd  hh:mm:ss", Locale.getDefault())
            return formatter.format(curDate)
        }

    fun connectMqtt(context: Context) {
        DebugHelper.debugLog(TAG,"connectMqtt")
        // Releases any earlier client, so pressing the button twice does not leave two connections
        // open.
        closeMqtt()
        //初始化MqttAndroidClient (paho's Android service does not run on SDK 34+, so the plain async client)
        mqttClient = MqttAsyncClient(SettingsManager.getMqttServerUri(context, MQTT_URL), clientId(0, 999), MemoryPersistence()).apply {
            setCallback(object :MqttCallback{
                override fun messageArrived(topic: String?, message: MqttMessage?) {
                   message?.let {
                       DebugHelper.debugLog(TAG, String(it.payload))
                   }
                }

                override fun connectionLost(cause: Throwable?) {
                    DebugHelper.debugLog(TAG,"connectionLost")

                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {
                    DebugHelper.debugLog(TAG,"deliveryComplete")

                }
            })
        }

       // connect returns at once, so the subscribe waits in onSuccess until the connection is up.
       mqttClient?.connect(mqttConnectOptions,null,object : IMqttActionListener{
           override fun onSuccess(asyncActionToken: IMqttToken?) {
              DebugHelper.debugLog(TAG,"onSuccess")
               // QoS 0 means each message is delivered at most once, with no acknowledgement.
               mqttClient?.subscribe("car_info", 0)
           }

           override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
               DebugHelper.debugLog(TAG,"onFailure")
           }

       })

    }



    companion object {
        const val hostIp = "172.16.3.143"
        const val port = "1883"
        /**
         * Declared after hostIp and port, which a const initializer must follow.
         */
        const val MQTT_URL = "tcp://$hostIp:$port" //手机端地址写法
    }

}
