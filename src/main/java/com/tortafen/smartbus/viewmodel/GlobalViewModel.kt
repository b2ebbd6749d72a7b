/*
 * Shared observable state for screens holding this ViewModel: clock text, location, styled speed
 * and passenger-count text, internet and MQTT connection flags, and a fleet-number update flag.
 * TTS text to speak and the TTS init result are held in SingleLiveEvent fields instead of plain
 * MutableLiveData.
 */
package com.tortafen.smartbus.viewmodel

import android.location.Location
import android.text.SpannableString

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tortafen.smartbus.common.SingleLiveEvent

class GlobalViewModel : ViewModel() {
    var mTimeLiveEvent: MutableLiveData<String> = MutableLiveData()
    var locationLiveEvent: MutableLiveData<Location> = MutableLiveData()
    var speedLiveEvent: MutableLiveData<SpannableString> = MutableLiveData()
    var passengerCountLiveEvent: MutableLiveData<SpannableString> = MutableLiveData()
    var isConnectInternetLiveEvent: MutableLiveData<Boolean> = MutableLiveData()
    var isMqttConnectLiveEvent: MutableLiveData<Boolean> = MutableLiveData()
    val isUpdateFleetNumber:MutableLiveData<Boolean> = MutableLiveData()
    var speakTtsLiveEvent: SingleLiveEvent<String> = SingleLiveEvent()
    var isTtsInitialSuccess: SingleLiveEvent<Boolean> = SingleLiveEvent()
}
