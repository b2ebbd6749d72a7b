/*
 * Holds a single observable FlowOfPeopleInfo in a ViewModel, so the value survives configuration
 * changes.
 */
package com.tortafen.smartbus.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tortafen.smartbus.data.dataModels.FlowOfPeopleInfo

class SerialPortViewModel : ViewModel() {
    val mFlowOfPeopleLiveData : MutableLiveData<FlowOfPeopleInfo> = MutableLiveData()
}
