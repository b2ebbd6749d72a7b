/*
 * Collects observable state and events about the driver, stations, plans, goals, arrivals and bus
 * service in one ViewModel, along with a subnet reachability scan. Other code writes values into
 * these fields and observers react to them. The scan uses only TAG for logging and touches no
 * other field.
 */
package com.tortafen.smartbus.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SingleLiveEvent
import com.tortafen.smartbus.data.LiHowStationSettingInfo
import com.tortafen.smartbus.data.Phase3Arrival
import com.tortafen.smartbus.data.ServiceBusInfo
import com.tortafen.smartbus.data.dataModels.Goals
import com.tortafen.smartbus.mqtt.model.Plan
import com.tortafen.smartbus.mqtt.model.RePlan
import com.tortafen.smartbus.mqtt.model.Station

import java.net.InetAddress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class SmartBusViewModel : ViewModel() {
    @JvmField
    val TAG = javaClass.simpleName
    var driverNameLiveData = MutableLiveData<String>()

    var stationLiveData = MutableLiveData<Station>()
    var rePlanLiveData = SingleLiveEvent<Array<RePlan>>()
    var rePlanResultLiveData = SingleLiveEvent<RePlan>()
    var planLiveData = SingleLiveEvent<Plan>()
    var goalsLiveData = SingleLiveEvent<Goals>()
    /**
     * This field is plain, not observable: assigning it notifies no one, and it stays null until
     * it is set.
     */
    var goalListBean: Goals.GoalListBean? = null
    var arrivedCurrentGoalLiveData = SingleLiveEvent<Int>()
    var reConnectMqttLiveEvent = SingleLiveEvent<Boolean>()
    // Last MissionStatus value the IPC sent on "mission_status"
    var ipcMissionStatusLiveData = MutableLiveData<Int>()

    var sendStationNameLiveData = SingleLiveEvent<LiHowStationSettingInfo>()
    val sendRouteNameLiveData = SingleLiveEvent<Int>()
    var serviceBusInfoLiveData = SingleLiveEvent<ServiceBusInfo>()
    var arrivalLiveData = SingleLiveEvent<Phase3Arrival>()
    var modeChangeLiveData = SingleLiveEvent<Int>()
    var startLiveData = SingleLiveEvent<Int>()


    // Pings every host of the subnet on the IO dispatcher and returns the reachable ones
    suspend fun scanNetwork(subnet: String, timeout: Int): List<String> =
        (1..254).map { i ->
            val host = "$subnet.$i"
            // Each host gets its own async job on the IO dispatcher, so the probes run
            // concurrently; subnet "a.b.c" yields "a.b.c.1" through "a.b.c.254".
            CoroutineScope(Dispatchers.IO).async {
                // If a name fails to resolve, this throws, and awaitAll rethrows it, so the whole
                // scan fails.
                val inetAddress = InetAddress.getByName(host)
                // Each probe waits up to timeout milliseconds.
                if (inetAddress.isReachable(timeout)) {
                    DebugHelper.debugLog(TAG,"$host is reachable")
                    host
                } else {
                    // filterNotNull drops the nulls, leaving the reachable hosts in ascending
                    // order of the last octet.
                    null
                }
            }
        }.awaitAll().filterNotNull()

}
