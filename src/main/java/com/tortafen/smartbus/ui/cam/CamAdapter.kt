/*
 * Shows a list of camera streams as tiles, each tile sized to half of the screen height left after
 * a 60dp margin. Binding a tile shows its progress bar and asks CamMediaPlayer for a player for
 * the item's RTSP URL, off the main thread. When the player arrives, the tile's own surface shows
 * it, the progress bar hides, and a click hands that player to the activity-scoped CamViewModel
 * before moving to the camera page. The context must be a MainActivity, because several steps cast
 * it to one.
 */
package com.tortafen.smartbus.ui.cam

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.tortafen.smartbus.MainActivity
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.CamInfo

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * Shows one camera stream per item. Each holder keeps its bind's subscription and player in its own
 * disposables, cleared when it is bound again or recycled; those sit in compositeDisposable, so
 * disposing that ends callbacks and releases the players for all items at once.
 */
class CamAdapter(var context: Context,
                 var compositeDisposable: CompositeDisposable,
                 private val data: ArrayList<CamInfo>,
                 private val camAdapterListener: CamAdapterListener
) : RecyclerView.Adapter<CamAdapter.ViewHolder>() {
    interface CamAdapterListener {
        fun onItemClick(streamUrl: String, mediaPlayer: MediaPlayer)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the current bind's subscription and, once a player arrives, the action that
         * releases it; clear() disposes these but leaves the container usable for the next bind.
         */
        val disposables = CompositeDisposable()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Converts 60dp to pixels for the current density, so at density 2.0 this gives 120 px;
        // toInt() truncates any fraction.
        val dialogMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            context.resources.displayMetrics
        ).toInt()
        // Throws ClassCastException if the adapter was built with any context other than a
        // MainActivity.
        val screenHeight  = Utility.getScreenSize(context as MainActivity).height

        val view = LayoutInflater.from(context).inflate(R.layout.item_cam, parent, false)
        // Each item takes half of the screen height left after the margin
        val params = view.layoutParams as RecyclerView.LayoutParams
        // With a 1920 px screen and 120 px margin, (1920 - 120) / 2 = 900 px per tile, so two
        // tiles fill the space; integer division drops an odd pixel.
        params.height = (screenHeight - dialogMargin) / 2
        view.layoutParams = params

        return ViewHolder(view).also { compositeDisposable.add(it.disposables) }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.disposables.clear()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val camInfo = data[position]
        val url = camInfo.rtspUrl
        // A holder bound again stops its earlier subscription and releases its earlier player.
        holder.disposables.clear()

        // Every tile gets this same fixed label, whatever its CamInfo holds.
        holder.itemView.findViewById<TextView>(R.id.item_cam_tv).text = "前門"
        holder.itemView.findViewById<SurfaceView>(R.id.item_cam_surface_view)
        // Stays visible until the player arrives or setup fails.
        holder.itemView.findViewById<ProgressBar>(R.id.item_cam_progress).apply {
            visibility = View.VISIBLE
        }
        // Player setup runs on an io thread, and results come back on the main thread because the
        // view calls in the observer must run there.
        CamMediaPlayer.init(
                context as Activity,
                CamView(context),
                url,
                1
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<MediaPlayer> {
                // Keeping the subscription here means a rebind or recycle cancels a setup still in
                // flight, so a late player never lands on a reused tile.
                override fun onSubscribe(d: Disposable) {                    holder.disposables.add(d)
                }

                override fun onNext(mediaPlayer: MediaPlayer) {
                    // Registering the release before any use ensures that clearing the holder
                    // frees this player even if a later step throws.
                    holder.disposables.add(Disposables.fromAction { mediaPlayer.release() })
                    // The player was set up on a CamView that is never on screen; the tile's own
                    // surface shows it.
                    mediaPlayer.setDisplay(holder.itemView.findViewById<SurfaceView>(R.id.item_cam_surface_view).holder)
                    holder.itemView.findViewById<ProgressBar>(R.id.item_cam_progress).apply {
                        visibility = View.GONE
                    }
                    // The listener captures this bind's player; posting it to the activity-scoped
                    // CamViewModel lets CamFragment, which reads the same ViewModel, pick it up
                    // after navigation.
                    holder.itemView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            val camViewModel = ViewModelProvider(context as MainActivity).get(CamViewModel::class.java)
                            camViewModel.mMediaPlayerLiveEvent.postValue(mediaPlayer)

                            (context as MainActivity).navCamPage()
                        }
                    })
                }

                // A failed setup only hides the spinner; this bind sets up no player, surface or
                // click handler.
                override fun onError(e: Throwable) {
                    holder.itemView.findViewById<ProgressBar>(R.id.item_cam_progress).apply {
                        visibility = View.GONE
                    }
                }

                override fun onComplete() {
                }
            })

    }
}
