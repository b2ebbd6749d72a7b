/*
 * Provides a camera tile that inflates its own layout and places itself in a ConstraintLayout at
 * half the screen size less margins. A click expands it to MATCH_PARENT and reports onFullScreen;
 * the back image restores the saved size and constraints and reports onSplitScreen. The view's tag
 * holds the full-screen state between these two listeners.
 */
package com.tortafen.smartbus.ui.cam

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tortafen.smartbus.MainActivity
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.Utility

class CamView : RelativeLayout {

    constructor(context: Context) : super(context) {

        init()

    }

    private var camViewListener: CamViewListener? = null
    interface CamViewListener {
        fun onFullScreen()
        fun onSplitScreen()
    }


    private fun init (){
        // Inflated with no root, so the layout root's own params are lost and WRAP_CONTENT ones
        // are set before adding.
        var view = LayoutInflater.from(context).inflate(R.layout.view_cam, null)
        view.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(view)
    }

    fun showLoading(){
        val progressBar = findViewById<ProgressBar>(R.id.view_cam_progress)
        progressBar.visibility = View.VISIBLE
    }

    fun hideLoading(){
        val progressBar = findViewById<ProgressBar>(R.id.view_cam_progress)
        progressBar.visibility = View.GONE
    }

    fun getSurfaceView() : SurfaceView{
        return findViewById<SurfaceView>(R.id.view_cam_surface_view)
    }

    /**
     * Converts dp to pixels by screen density, truncating; at density 3.0, 60.dp() is 180.
     */
    private fun Int.dp(): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(), resources.displayMetrics
        ).toInt()
    }

    /**
     * hSet and vSet are ConstraintSet side constants; each one connects this view's side to the
     * same side of parent.
     */
    fun setupView(title : String, parent : ConstraintLayout, hSet: Int, vSet: Int, camViewListener: CamViewListener) {

        this.camViewListener = camViewListener

        // Example: a 1920 px tall screen at density 3.0 gives (1920 - 180) / 2 = 870 px. context
        // must be a MainActivity, or this throws.
        val viewH = (Utility.getScreenSize(context as MainActivity).height - 60.dp()) / 2

        // Example: a 1080 px wide screen at density 3.0 gives (1080 - 315) / 2 = 382 px, as
        // integer division drops the half.
        val viewW = (Utility.getScreenSize(context as MainActivity).width - 105.dp()) / 2


        // false means split view; the click listener checks tag != true, so a null tag also counts
        // as split.
        tag = false

        layoutParams = ConstraintLayout.LayoutParams(viewW, viewH)
        // The id must exist before parent.addView and set.clone, since ConstraintSet needs every
        // child of the ConstraintLayout to have one and the connections refer to it.
        id = generateViewId()

        parent.addView(this)

        val set: ConstraintSet = ConstraintSet()
        set.clone(parent)

        set.connect(id, vSet, parent.id, vSet)
        set.connect(id, hSet, parent.id, hSet)
        set.applyTo(parent)



        setOnClickListener {

            if (tag != true) {

                tag = true

                // Fresh params carry no constraints, which is why the back handler must reapply
                // them.
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )

                camViewListener.onFullScreen()

                findViewById<TextView>(R.id.view_cam_title_tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
                findViewById<ImageView>(R.id.view_cam_back_img).visibility = View.VISIBLE

            }
        }

        findViewById<TextView>(R.id.view_cam_title_tv).text = title


        findViewById<ImageView>(R.id.view_cam_back_img).setOnClickListener {
            tag = false

            // Restores the size computed in setupView, then reapplies the constraints the new
            // params lack.
            layoutParams = ConstraintLayout.LayoutParams(viewW, viewH)

            val set: ConstraintSet = ConstraintSet()
            set.clone(parent)

            set.connect(id, vSet, parent.id, vSet)
            set.connect(id, hSet, parent.id, hSet)
            set.applyTo(parent)


            camViewListener.onSplitScreen()
            findViewById<TextView>(R.id.view_cam_title_tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            findViewById<ImageView>(R.id.view_cam_back_img).visibility = View.GONE
        }
    }


}
