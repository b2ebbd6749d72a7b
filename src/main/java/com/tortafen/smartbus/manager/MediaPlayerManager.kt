/*
 * Plays the bus's spoken announcements through one shared MediaPlayer. Each play method releases
 * the stored player, creates and starts a new one, and stores it, so a new call cuts off whatever
 * was playing. The start clip, on completion, waits 2 seconds and then calls playNextMusic.
 * playNextMusic and playComingSoonMusic look up the station clip, which also records the matching
 * arrival clip, and then chain the station clip after their own clip. playArrivedMusic plays only
 * what the most recent lookup recorded, so one of those two methods must run before it.
 */
package com.tortafen.smartbus.manager

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper

/**
 * Single shared player: each play method releases the current one, starts a new one and stores it
 * here.
 */
object MediaPlayerManager {

    /**
     * When true, the start and two arrival clips use English resources, and the next and
     * coming-soon methods play nothing.
     */
    var isEnVersion: Boolean = false
    var routeName: String? = null
    /**
     * Read only when the start clip finishes and the 2-second delay runs out, so the value at that
     * moment is the one announced.
     */
    var nextStationName: String = ""

    var mediaPlayer: MediaPlayer? = null

    /**
     * Set or cleared by getStationResource and cleared when the arrival clip completes; while
     * null, playArrivedMusic does nothing.
     */
    var arrivedStationResource: Int? = null

    fun playStartMusic(context: Context) {
        DebugHelper.debugLog("MyMqttService", "play start")
        val soundResourceId = if (MediaPlayerManager.isEnVersion) R.raw.start_en else R.raw.start
        // Releasing first keeps at most one player stored here; a player replaced this way never
        // reaches its completion listener.
        mediaPlayer?.release()
        val mp = MediaPlayer.create(context, soundResourceId)
        mp.start()
        mp.setOnCompletionListener {
            DebugHelper.debugLog("MyMqttService", "play start complete")
            // Posted to the main looper after 2000 ms; it still fires if another play method has
            // replaced this player in the meantime.
            Handler(Looper.getMainLooper()).postDelayed({
                playNextMusic(context, MediaPlayerManager.nextStationName)
            }, 2000)
        }
        mediaPlayer = mp
    }

    fun playMissionMusic(context: Context) {
        try {
            // Pausing and releasing sit in a try block, so an IllegalStateException from the old
            // player is printed and the new clip is skipped.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
            }
            mediaPlayer?.release()
            val mp = MediaPlayer.create(context, R.raw.mission2)
            mp.start()
            mediaPlayer = mp
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun playFinishMusic(context: Context) {
        DebugHelper.debugLog("MyMqttService", "play finish")
        val soundResourceId = R.raw.finish
        mediaPlayer?.release()
        val mp = MediaPlayer.create(context, soundResourceId)
        mp.start()

        mediaPlayer = mp
    }

    fun playNextMusic(context: Context, msg: String) {
        // The lookup runs before the English check, so the arrival clip is recorded in both
        // language versions.
        val stationResourceId = getStationResource(msg)
        stationResourceId?.let { resId ->
            if (MediaPlayerManager.isEnVersion) {
                // A non-local return that exits playNextMusic itself, not just the lambda.
                return
            }
            DebugHelper.debugLog("MyMqttService", "play next")
            mediaPlayer?.release()
            val mp = MediaPlayer.create(context, R.raw.next)
            mp.start()
            // The station clip follows on completion; playStation releases this player before
            // starting it.
            mp.setOnCompletionListener {
                playStation(context, resId)
            }
            mediaPlayer = mp
        }
    }

    fun playComingSoonMusic(context: Context, msg: String) {
        DebugHelper.debugLog("MyMqttService", "play coming soon")
        val stationResourceId = getStationResource(msg)
        stationResourceId?.let { resId ->
            if (MediaPlayerManager.isEnVersion) {
                return
            }
            mediaPlayer?.release()
            val mp = MediaPlayer.create(context, R.raw.coming_soon)
            mp.start()
            mp.setOnCompletionListener {
                playStation(context, resId)
            }
            mediaPlayer = mp
        }

    }

    fun playArrivedMusic(context: Context) {
        DebugHelper.debugLog("MyMqttService", "play arrived")
        // Inside run, this is the stored resource id.
        arrivedStationResource?.run {
            mediaPlayer?.release()

            val mp = MediaPlayer.create(context, this)
            mp.start()
            mp.setOnCompletionListener {
                // Clearing it means a second call plays nothing until a new station lookup.
                MediaPlayerManager.arrivedStationResource = null
            }
            mediaPlayer = mp
        }

    }

    // Picks the station announcement and remembers the matching "arrived" announcement
    private fun getStationResource(msg: String): Int? {
        // The branches are tested in order and the first substring found wins; a message matching
        // none of them clears the arrival clip and returns null, so callers play nothing.
        var resourceId: Int? = null
        if (msg.contains("台灣玻璃館")) {
            resourceId = R.raw.taiwan_bo_li_guan;
            MediaPlayerManager.arrivedStationResource = R.raw.taiwan_bo_li_guan_arrived;
        } else if (msg.contains("彰濱秀傳健康園區")) {
            resourceId = R.raw.siou_chuan;
            MediaPlayerManager.arrivedStationResource = R.raw.siou_chuan_arrived;
        } else if (msg.contains("白蘭氏健康博物館")) {
            resourceId = R.raw.bai_lan_shih;
            MediaPlayerManager.arrivedStationResource = R.raw.bai_lan_shih_arrived;
        } else if (msg.contains("緞帶王觀光工廠")) {
            resourceId = R.raw.duan_dai_wang;
            MediaPlayerManager.arrivedStationResource = R.raw.duan_dai_wang_arrived;
        } else if (msg.contains("虎頭山A棟")) {
            resourceId = R.raw.hutou_a;
            MediaPlayerManager.arrivedStationResource =
                if (MediaPlayerManager.isEnVersion) R.raw.hutou_a_arrived_en else R.raw.hutou_a_arrived
        } else if (msg.contains("虎頭山圓環")) {
            resourceId = R.raw.hutou_circle;
            MediaPlayerManager.arrivedStationResource =
                if (MediaPlayerManager.isEnVersion) R.raw.hutou_circle_arrived_en else R.raw.hutou_circle_arrived
        } else {
            MediaPlayerManager.arrivedStationResource = null
        }

        return resourceId
    }

    /**
     * It sets no completion listener, so the chain of clips ends here.
     */
    private fun playStation(context: Context, resId: Int) {
        mediaPlayer?.release()
        val mp = MediaPlayer.create(context, resId)
        mp.start()
        mediaPlayer = mp
    }
}
