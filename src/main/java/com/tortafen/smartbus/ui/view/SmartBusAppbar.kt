/*
 * Custom app bar with a fixed 60dp height that inflates one layout and shows one of three panels
 * in it: login, on-duty or back. The constructor inflates first and then applies the style picked
 * by the first styleable attribute. Callers switch panels later and push text into the bus,
 * driver, time and notification labels. The getters read those labels back, so the view itself
 * holds these values.
 */
package com.tortafen.smartbus.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.SettingsManager

import java.util.Base64

class SmartBusAppbar : RelativeLayout {
    private fun init() {
        // Inflated with no parent, so the layout root's own params are dropped and replaced below.
        val v: View = LayoutInflater.from(context).inflate(R.layout.view_appbar, null)
        // 60dp converted to pixels and truncated: at density 2.0 this is 120 px, and at 1.33 it is
        // 79 px.
        val height =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, context.resources.displayMetrics).toInt()
        v.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height)
        addView(v)
    }

    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartBusAppbar)
        // Index 0 with default 0, so a view without the attribute gets the login style. Any value
        // other than 0 or 1 applies no style and leaves the layout's own visibilities.
        val type = ta.getInteger(0, 0)
        when (type) {
            0 -> setLoginStyle()
            1 -> setOnDutyStyle()
        }
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Must precede initAttribute, because the style setters look up children of the inflated
        // layout.
        init()
        initAttribute(context, attrs)
    }


    fun setLoginStyle() {
        val plateNum = SettingsManager.getLicensePlate(context)
        if (!plateNum.isNullOrEmpty()) {
            // The stored plate is Base64 text, decoded here and shown as UTF-8. Malformed Base64
            // makes the decoder throw IllegalArgumentException, and this method does not catch it.
            val data: ByteArray = Base64.getDecoder().decode(plateNum)
            findViewById<TextView>(R.id.main_appbar_license_title).text = String(data, Charsets.UTF_8)
            findViewById<TextView>(R.id.main_appbar_license_title).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.main_appbar_license_title).text = ""
            findViewById<TextView>(R.id.main_appbar_license_title).visibility = View.INVISIBLE
        }
        findViewById<ConstraintLayout>(R.id.main_appbar_login_layout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.main_appbar_on_duty_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.main_appbar_back_layout).visibility = View.GONE
        findViewById<TextView>(R.id.main_appbar_login_title).apply {
            text = "司機未開班"
            setTextColor(context.getColor(R.color.colorWhite))
        }
    }


    fun setOnDutyStyle() {
        findViewById<ConstraintLayout>(R.id.main_appbar_login_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.main_appbar_on_duty_layout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.main_appbar_back_layout).visibility = View.GONE

    }

    /**
     * Reuses the login panel with a different title and a yellow colour; the colour is resolved
     * through the passed context.
     */
    fun setCheckStyle(context: Context) {
        findViewById<ConstraintLayout>(R.id.main_appbar_login_layout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.main_appbar_on_duty_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.main_appbar_back_layout).visibility = View.GONE
        findViewById<TextView>(R.id.main_appbar_login_title).apply {
            text = "開機作業"
            setTextColor(context.getColor(R.color.colorYellow2))
        }
    }

    fun setBackStyle(onBack: () -> Unit) {
        findViewById<ConstraintLayout>(R.id.main_appbar_login_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.main_appbar_on_duty_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.main_appbar_back_layout).visibility = View.VISIBLE
        // Each call replaces the earlier listener, so only the latest onBack runs.
        findViewById<ImageView>(R.id.main_appbar_back).setOnClickListener {
            onBack.invoke()
        }
    }

    fun setBusServiceName(busService: String) {

        findViewById<TextView>(R.id.main_appbar_bus_tv).text = busService
    }

    fun getBusServiceName(): String {
        return findViewById<TextView>(R.id.main_appbar_bus_tv).text.toString()
    }

    fun setDriverName(driver: String) {
        findViewById<TextView>(R.id.main_appbar_driver_tv).text = driver
    }

    fun getDriverName(): String {
        return findViewById<TextView>(R.id.main_appbar_driver_tv).text.toString()
    }

    fun setTime(time: String) {
        findViewById<TextView>(R.id.main_appbar_time_tv).text = time
    }

    fun showNotification(context: Context, msg: String, color: Int) {
        findViewById<TextView>(R.id.main_appbar_notification_tv).apply {
            this.text = msg
            // The value goes to getDrawable, so it must be a drawable resource id, not a colour
            // value.
            background = context.getDrawable(color)
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down))
            visibility = View.VISIBLE
            // Hides the label 2000 ms later on the main thread, whether or not the slide-down
            // animation has finished.
            Handler(Looper.getMainLooper()).postDelayed({
                visibility = View.GONE
            }, 2000L)
        }
    }
}
