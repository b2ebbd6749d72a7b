package com.tortafen.smartbus.phase3

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.tortafen.smartbus.R
import com.tortafen.smartbus.databinding.ViewSpeedDigitalBinding

/**
 * A LinearLayout that shows a speed as up to three digit images, plus a direction arrow. The
 * layout is inflated and attached in init, so binding is ready before any setter runs. setSpeed
 * splits the value into hundreds, tens and ones and hides leading zeros. It then asks
 * getSpeedNumberImage for each digit's drawable, and a null answer hides that slot. setPosition
 * turns the arrow, or greys it out when the angle is negative.
 */
class SpeedDigitalView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var binding: ViewSpeedDigitalBinding
    private val TAG = javaClass.simpleName

    private var limitSpeed = -1

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {

        // Because attachToRoot is true, the inflated layout becomes this view's own children.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.view_speed_digital,
            this, true
        )
    }

    fun setLimitSpeed(limitSpeed: Int) {
        this.limitSpeed = limitSpeed
    }

    fun setPosition(angle: Float) {
        // A negative angle means no heading: the arrow is reset to 0° and drawn grey. Any other
        // value is used directly as the rotation in degrees.
        if (angle < 0) {
            binding.viewSpeedImage.rotation = 0f
            binding.viewSpeedImage.setImageDrawable(context.getDrawable(R.drawable.ic_location_arrow_gray_180))
        } else {
            binding.viewSpeedImage.setImageDrawable(context.getDrawable(R.drawable.ic_location_arrow_180))
            binding.viewSpeedImage.rotation = angle
        }
    }

    fun setSpeed(speed: Int) {

        // For speed 85 this gives 0, 8, 5; for 120 it gives 1, 2, 0.
        var hundreds = speed / 100
        var tens = speed % 100 / 10
        var ones = speed % 100 % 10 / 1

        // A leading zero becomes -1, which maps to no image and hides that slot. So 85 shows two
        // digits and 7 shows one, since its hundreds and tens both become -1. A speed of 0 still
        // shows one "0", because ones is never cleared.
        if (hundreds == 0) {
            hundreds = -1
        }

        if (hundreds == -1 && tens == 0) {
            tens = -1
        }

        // 百位
        val hundredsImage = getSpeedNumberImage(hundreds)
        if (hundredsImage != null) {
            binding.viewSpeedDigital100.setImageResource(hundredsImage)
            binding.viewSpeedDigital100.visibility = View.VISIBLE
        } else {
            binding.viewSpeedDigital100.visibility = View.GONE
        }

        // 十位
        val tensImage = getSpeedNumberImage(tens)
        if (tensImage != null) {
            binding.viewSpeedDigital10.setImageResource(tensImage)
            binding.viewSpeedDigital10.visibility = View.VISIBLE
        } else {
            binding.viewSpeedDigital10.visibility = View.GONE
        }

        // 個位
        val onesImage = getSpeedNumberImage(ones)
        if (onesImage != null) {
            binding.viewSpeedDigital1.setImageResource(onesImage)
            binding.viewSpeedDigital1.visibility = View.VISIBLE
        } else {
            binding.viewSpeedDigital1.visibility = View.GONE
        }
    }

    /**
     * Only 0–9 have images; anything else returns null and the caller hides the slot. Kotlin's %
     * keeps the sign, so -5 gives ones -5 and shows nothing. Speeds of 1000 or more give hundreds
     * ≥ 10, which is hidden too.
     */
    private fun getSpeedNumberImage(speedNumber: Int): Int? {
        return when (speedNumber) {
            0 -> R.drawable.img_number_00
            1 -> R.drawable.img_number_01
            2 -> R.drawable.img_number_02
            3 -> R.drawable.img_number_03
            4 -> R.drawable.img_number_04
            5 -> R.drawable.img_number_05
            6 -> R.drawable.img_number_06
            7 -> R.drawable.img_number_07
            8 -> R.drawable.img_number_08
            9 -> R.drawable.img_number_09
            else -> null
        }
    }

}
