/*
 * Holds a SingleLiveEvent through which a MediaPlayer can be passed to observers.
 */
package com.tortafen.smartbus.ui.cam

import android.media.MediaPlayer
import androidx.lifecycle.ViewModel
import com.tortafen.smartbus.common.SingleLiveEvent

class CamViewModel : ViewModel() {

    var mMediaPlayerLiveEvent : SingleLiveEvent<MediaPlayer> = SingleLiveEvent()

}
