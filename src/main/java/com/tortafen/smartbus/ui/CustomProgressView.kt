/*
 * Compound view that inflates its layout into itself and styles the single TextView from XML
 * attributes (text, color and size), each with a fallback. setText replaces the text later.
 */
package com.tortafen.smartbus.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tortafen.smartbus.R

class CustomProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * This initializer runs before the init block because Kotlin runs property initializers and
     * init blocks in declaration order, so initialize can already find the TextView.
     */
    val view: View = inflate(context, R.layout.custom_progress_view, this)

    init {
        initialize(attrs)
    }

    private fun initialize(attrs: AttributeSet?) {
        // Without an attribute set, as when the view is built in code, the layout's own text, size
        // and color are left as they are.
        if (attrs != null) {

            val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomProgressView, 0, 0)

            view.findViewById<TextView>(R.id.textView).text = typedArray.getString(0)
                    ?: "處理中..."

            // Dimension is read in pixels and converted to sp
            val textSize = typedArray.getDimension(2, 24F) / resources.displayMetrics.scaledDensity
            // The 24px fallback is divided by scaledDensity too. For example, at scaledDensity 2.0
            // an unset size becomes 12sp.
            if (textSize >= 0) {
                view.findViewById<TextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            }

            val color = typedArray.getColor(1, resources.getColor(R.color.colorBlack))
            view.findViewById<TextView>(R.id.textView).setTextColor(color)
        }
    }

    fun setText(text: String) {
        view.findViewById<TextView>(R.id.textView).text = text
    }
}
