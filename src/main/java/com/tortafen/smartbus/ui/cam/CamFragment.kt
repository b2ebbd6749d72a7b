/*
 * Shows a camera stream on a large surface using a player handed over through the activity-scoped
 * CamViewModel. setupView observes the ViewModel's player event for as long as this fragment's
 * lifecycle allows, and for each player it waits for the surface to exist before showing the
 * stream on it.
 */
package com.tortafen.smartbus.ui.cam

import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tortafen.smartbus.R
import com.tortafen.smartbus.ui.BaseFragment

class CamFragment : BaseFragment() {
    private lateinit var camViewModel: CamViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_cam
    }

    override fun setupData() {

    }

    override fun setupView() {
        // Scoping to the activity gives the same CamViewModel instance that CamAdapter posts to.
        camViewModel = ViewModelProvider(requireActivity()).get(CamViewModel::class.java).also {
            it.mMediaPlayerLiveEvent.observe(this, object :Observer<MediaPlayer> {
                override fun onChanged(mediaPlayer: MediaPlayer) {
                    // setDisplay runs only once the surface is created, because a player cannot
                    // draw to a surface that does not exist yet.
                    requireView().findViewById<SurfaceView>(R.id.cam2_surface_view).holder.addCallback(object : SurfaceHolder.Callback {
                        override fun surfaceCreated(holder: SurfaceHolder?) {
                            mediaPlayer.setDisplay(holder)
                        }

                        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

                        }

                        override fun surfaceDestroyed(holder: SurfaceHolder?) {

                        }
                    })
                }
            })
        }
    }

}
