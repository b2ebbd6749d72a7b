/*
 * Shows a two-column grid of camera tiles and swaps it for one full-screen layout when a tile is
 * clicked. The adapter reports the clicked tile's MediaPlayer, whose picture is drawn on that
 * layout's SurfaceView once its surface exists. Tapping the layout stops and releases
 * mMediaPlayer, when it is set, and brings the grid back.
 */
package com.tortafen.smartbus.ui.cam

import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.data.CamInfo
import com.tortafen.smartbus.ui.BaseFragment

class CamListFragment : BaseFragment() {

    private var streamUrl = "rtsp://wowzaec2demo.streamlock.net/vod/mp4:BigBuckBunny_115k.mov"
    private val TAG = javaClass.simpleName
    var mMediaPlayer : MediaPlayer? = null

    /**
     * Every findViewById here goes through requireView, so this must run only after the fragment's
     * view exists, or it throws IllegalStateException.
     */
    override fun setupView() {

        bInit = true

        // Five entries with the same stream, so the grid shows five tiles of one source.
        val camInfos = arrayListOf(CamInfo(streamUrl), CamInfo(streamUrl),CamInfo(streamUrl),CamInfo(streamUrl),CamInfo(streamUrl))

        val camAdapter = CamAdapter(requireActivity(),mCompositeDisposable, camInfos, object :CamAdapter.CamAdapterListener{
            override fun onItemClick(streamUrl: String, mediaPlayer: MediaPlayer) {
                requireView().findViewById<RecyclerView>(R.id.cam_list_recycler_view).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cam_list_layout).visibility = View.VISIBLE


                // Set anew on each item click, replacing the previous listener; the player is
                // stopped and released before the grid is shown again.
                requireView().findViewById<RelativeLayout>(R.id.cam_list_layout).setOnClickListener {

                    // The safe call skips stop and release while mMediaPlayer is null.
                    mMediaPlayer?.run {
                        stop()
                        release()
                    }

                    requireView().findViewById<RecyclerView>(R.id.cam_list_recycler_view).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.cam_list_layout).visibility = View.GONE
                }

                // The clicked player is attached to this surface in surfaceCreated, so nothing
                // renders until the surface exists.
                requireView().findViewById<SurfaceView>(R.id.cam_list_surface_view).holder.addCallback(object : SurfaceHolder.Callback{
                    override fun surfaceCreated(holder: SurfaceHolder?) {
                        mediaPlayer.setDisplay(holder)
                    }

                    override fun surfaceChanged(
                        holder: SurfaceHolder?,
                        format: Int,
                        width: Int,
                        height: Int
                    ) {

                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder?) {

                    }

                })




            }

        })

        // Two columns filled row by row: five tiles take three rows, the last holding one tile.
        val layoutManager = GridLayoutManager(requireActivity(), 2)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.cam_list_recycler_view).run {
            this.layoutManager = layoutManager
            this.adapter = camAdapter
        }




    }

    override fun setupData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cam_list
    }
}
