/*
 * Runs the main screen: it wires the bottom-menu buttons to navigation, to the checkout dialog and
 * to a "more" panel that slides in and out, and it reacts to data from the serial-port ViewModel.
 * Text from the ticket device is matched by substring. Each match shows a colored banner for two
 * seconds, and a successful card read is also spoken through TextToSpeech. Both ViewModels are
 * taken from a provider built on the application object, not on this activity. A clock observer
 * pushes the time into the app bar.
 */
package com.tortafen.smartbus

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.ui.CustomProgressView
import com.tortafen.smartbus.ui.view.SmartBusAppbar
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import java.util.Locale

class MainActivity : AppCompatActivity(), TextToSpeech.OnInitListener {

    private val TAG = MainActivity::class.java.simpleName

    private lateinit var textToSpeech: TextToSpeech
    private lateinit var mNavController : NavController
    /**
     * Replaced on every emission of the ticket-device LiveData and stays null until the first one.
     */
    private var mUsbSerialDevice: UsbSerialDevice? = null
    private lateinit var serialPortViewModel: SerialPortViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The activity is its own init listener, so the engine's language is only set later, when
        // onInit runs.
        textToSpeech = TextToSpeech(this, this)

        mNavController = findNavController(R.id.nav_host_fragment)

        serialPortViewModel = ViewModelProvider(application as MyApplication).get(SerialPortViewModel::class.java)
        // Observing with this activity as owner stops delivery once it is destroyed, even though
        // the ViewModel itself comes from the application-level provider.
        serialPortViewModel.mTicketUsbSerialDeviceLiveData.observe(this, Observer {
            mUsbSerialDevice = it
        })

        serialPortViewModel.mStringFormTicketDeviceLiveData.observe(this, Observer {
            Log.d(TAG, "msg: $it")
            // The three checks are separate ifs, not else-ifs. A message containing several
            // phrases fires several banners, and the last call's text and color are the ones left
            // on screen.
            if (it.contains("悠遊")) {
                showNotification("刷卡成功 [悠遊]", R.color.colorGreen)
                playTts("悠遊卡")
            }

            if (it.contains("請重新刷卡")) {
                showNotification("刷卡未完成 [請重新刷卡]", R.color.colorRed)
            }

            if (it.contains("本段已付款")) {
                showNotification("刷卡未完成 [本段已付款]", R.color.colorRed)
            }
        })

        // The emitted value is ignored, so any emission, including false, shows the progress view
        // and finishes the activity.
        serialPortViewModel.bOfflineLiveData.observe(this, Observer {
            val progressView = findViewById<CustomProgressView>(R.id.main_progress)
            progressView.visibility = View.VISIBLE
            finish()
        })

        findViewById<TextView>(R.id.menu_cam_btn).setOnClickListener {
            // 隨車攝影
            navCamList2Page()
        }

        findViewById<TextView>(R.id.menu_back_forward_btn).setOnClickListener {
            // 前進後退
        }

        findViewById<TextView>(R.id.menu_check_out_btn).setOnClickListener {
            // 收班
            AlertDialogHelper.showCheckoutDialog(this)
        }

        findViewById<TextView>(R.id.menu_more_btn).setOnClickListener {
            // 更多
            showMore()
        }

        findViewById<RelativeLayout>(R.id.more_checkout_btn).setOnClickListener {
            hideMore()
            AlertDialogHelper.showCheckoutDialog(this)
        }

        findViewById<View>(R.id.main_more_layout).findViewById<ImageView>(R.id.more_close).setOnClickListener {
            hideMore()
        }

        (ViewModelProvider(application as MyApplication).get(GlobalViewModel::class.java))
            .mTimeLiveEvent.observe(this, {
            findViewById<SmartBusAppbar>(R.id.main_appbar).setTime(it)
        })
    }

    private fun showMore() {
        // The panel is made visible before the enter animation starts.
        findViewById<View>(R.id.main_more_layout).visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.enter_from_bottom)
        findViewById<View>(R.id.main_more_layout).startAnimation(animation)
    }

    private fun hideMore() {
        findViewById<View>(R.id.main_more_layout).visibility = View.GONE
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.exit_to_bottom)
        findViewById<View>(R.id.main_more_layout).startAnimation(animation)
    }

    /**
     * Not calling super means the system back key neither pops the navigation stack nor closes the
     * activity.
     */
    override fun onBackPressed() {

    }

    private fun playTts(msg: String){
        // A phrase arriving while speech is still playing is dropped instead of flushing the
        // current utterance.
        if (!textToSpeech.isSpeaking){
            textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null, null)
        }
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            Log.d(TAG, "TTS Init Success")
            val result = textToSpeech.setLanguage(Locale.TAIWAN)
            // A missing or unsupported Taiwan locale is only logged, and playTts still calls speak
            // afterward.
            if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED
            ) {
                Log.d(TAG , "TTS Error")
            }
        }
    }

    fun navCamList2Page() {
        // Acts as a toggle. From camList2Fragment it pops back to navigation_home and keeps home
        // on the stack. From any other destination it runs the home-to-camList2 action.
        when (mNavController.currentDestination?.id) {
            R.id.camList2Fragment -> mNavController.popBackStack(R.id.navigation_home, false)
            else -> mNavController.navigate(R.id.action_navigation_home_to_camList2Fragment)
        }
    }

    fun navCamPage() {
        // Navigates only when the current destination is camListFragment; from anywhere else it
        // does nothing.
        when (mNavController.currentDestination?.id) {
            R.id.camListFragment -> mNavController.navigate(R.id.action_camListFragment_to_cam2Fragment)
        }
    }

    private fun showNotification(msg: String, color: Int) {
        val noti = findViewById<TextView>(R.id.main_notification_tv)
        noti.text = msg
        // The color resource id is loaded as a drawable, which becomes the banner background.
        noti.background = getDrawable(color)
        noti.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.slide_down)
        )
        // No property is animated here, so the animator acts as a two-second timer. The banner is
        // shown on start and hidden with GONE on end, while slide_down plays as a separate view
        // animation.
        noti.animate()
            .setDuration(2_000L)
            .withStartAction {
                findViewById<TextView>(R.id.main_notification_tv).visibility = View.VISIBLE
            }
            .withEndAction {
                findViewById<TextView>(R.id.main_notification_tv).visibility = View.GONE
            }
            .start()
    }
}
