/*
 * Takes a GPS fix once a second, sends every five fixes to the upstream service, and every three
 * minutes sends all fixes gathered since the last such send as a raw-data batch.
 * setUpStreamDataTimer must run first: it stores the Base64 plate in UpstreamRemoteDataSource,
 * requests a token and starts the loop that fills both buffers. A failed raw-data batch is saved
 * to a Room table. After a later successful batch, up to three saved rows are resent, and each row
 * is deleted only if its resend succeeds. Each outcome is reported through a log post.
 */
package com.tortafen.smartbus.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.google.gson.Gson
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.dataModels.FlowOfPeopleInfo
import com.tortafen.smartbus.data.local.LocalDataBase
import com.tortafen.smartbus.data.local.RawDataEntity
import com.tortafen.smartbus.data.post.UpdateCanDataJsonPost
import com.tortafen.smartbus.data.post.UploadRawDataLogPost
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UpstreamViewModel : ViewModel() {
    private val TAG = javaClass.simpleName

    /**
     * Fixes waiting for the next five-fix upload; emptied after each send, whether or not that
     * send goes out.
     */
    val tempGpsBeans = arrayListOf<UpdateCanDataJsonPost.GPSBean>()
    /**
     * Fixes gathered for the three-minute raw-data batch; every fix is added here as well as to
     * tempGpsBeans, so the two lists are cleared on separate schedules.
     */
    val rawDataGpsBeans = arrayListOf<UpdateCanDataJsonPost.GPSBean>()
    /**
     * Last course seen while moving, reused when speed is below 3 so a stopped vehicle keeps its
     * heading instead of a noisy bearing.
     */
    private var tempBearing = 0
    /**
     * Start of the current three-minute window; 0 means the window has not been opened yet.
     */
    private var uploadCollectionCanDataTime = 0L
    /**
     * Latest passenger-flow snapshot; getFlowPeopleBean consumes it and resets it to null.
     */
    var mFlowOfPeopleInfo: FlowOfPeopleInfo? = null
    /**
     * Kept so a later call can cancel the running loop before starting a new one.
     */
    private var timerJob: Job? = null

    /**
     * Returns without requesting a token or starting the loop when no plate is stored, so nothing
     * is uploaded until this is called again with a plate present.
     */
    fun setUpStreamDataTimer(context: Context) {
        // set Base64 License
        val decodeLicensePlate = Utility.getDecodeLicensePlate(context)
        val licenseBase64 = if (decodeLicensePlate.isNullOrEmpty()) {
            return
        } else {
            Base64.getEncoder()
                .encodeToString(decodeLicensePlate.toByteArray(Charsets.UTF_8))
        }

        UpstreamRemoteDataSource.mLicenseBase64 = licenseBase64
        // The same encoded plate serves as license and device id; the upload methods decode
        // mMdvrIdBase64 back into deviceid.
        UpstreamRemoteDataSource.mMdvrIdBase64 = licenseBase64

        // get Token
        CoroutineScope(Dispatchers.IO).launch {
            // The token arrives asynchronously, so early ticks can find it empty; updateCanData
            // then requests it again.
            UpstreamRemoteDataSource.getToken()
        }

        // A second call (the screen created again) replaces the running loop.
        timerJob?.cancel()
        timerJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                // One tick per second. The loop ends once GPS/CAN upload is turned off in
                // settings, or when the view model is cleared.
                delay(1000)
                if (!SettingsManager.isUploadGpsCan(context)) {
                    break
                }

                // update gps to buffer 1s
                val gpsBean = Utility.getGps()?.let {
                    UpdateCanDataJsonPost.GPSBean().apply {
                        // Removes the decimal point and reads the digits as one integer, e.g.
                        // "25.123456" becomes 25123456, so the scale depends on how many decimals
                        // the string carries.
                        latitude = it.lat.replace(".", "").toInt()
                        longitude = it.lng.replace(".", "").toInt()
                        speed = it.speed.toInt()
                        epoch = System.currentTimeMillis().toBigInteger()
                        // Example: at speed 2 the stored course stays at the last moving bearing;
                        // at speed 10 with bearing 90.7, 90 is stored and becomes the new
                        // tempBearing.
                        course = if (speed < 3) {
                            tempBearing
                        } else {
                            tempBearing = it.bearing.toInt()
                            it.bearing.toInt()
                        }
                    }
                }

                // A null fix adds nothing, so batches count fixes rather than seconds.
                gpsBean?.let {
                    tempGpsBeans.add(it)
                    rawDataGpsBeans.add(it)
                }

                // upload gps to cloud 5s
                if (tempGpsBeans.size > 4) {
                    updateCanData(context, tempGpsBeans.toList())
                    tempGpsBeans.clear()
                }

                // upload rawData to cloud 3m
                if (System.currentTimeMillis() - uploadCollectionCanDataTime > (180 * 1000)) {
                    if (uploadCollectionCanDataTime == 0L) {
                        uploadCollectionCanDataTime = System.currentTimeMillis()
                    } else {
                        uploadCollectionCanDataTime = System.currentTimeMillis()
                        updateCollectionCanData(context, rawDataGpsBeans.toList())
                        rawDataGpsBeans.clear()
                    }
                }
            }
        }
    }

    /**
     * Re-reads and re-encodes the plate on every batch, then posts device id, send time and the
     * fixes. Without a plate or token the batch is dropped, because the caller has already cleared
     * its buffer.
     */
    private fun updateCanData(context: Context, gpsBeans: List<UpdateCanDataJsonPost.GPSBean>) {
        val licensePlate = Utility.getDecodeLicensePlate(context)
        if (licensePlate.isNullOrEmpty()) {
            DebugHelper.debugLog(TAG, "update can fail: licensePlate Empty")
            return
        }
        val licenseBase64 = Base64.getEncoder()
            .encodeToString(licensePlate.toByteArray(Charsets.UTF_8))
        UpstreamRemoteDataSource.mLicenseBase64 = licenseBase64
        UpstreamRemoteDataSource.mMdvrIdBase64 = licenseBase64

        // Asks for a new token and skips this batch; the next five fixes will try again.
        if (UpstreamRemoteDataSource.token.isEmpty()) {
            DebugHelper.debugLog(TAG, "update can fail: token Empty")
            CoroutineScope(Dispatchers.IO).launch {
                UpstreamRemoteDataSource.getToken()
            }
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val updateCanDataJsonPost = UpdateCanDataJsonPost().apply {
                deviceid = String(Base64.getDecoder().decode(UpstreamRemoteDataSource.mMdvrIdBase64), Charsets.UTF_8)
                epoch = System.currentTimeMillis().toBigInteger()
                // An empty list leaves gps at the default of UpdateCanDataJsonPost.
                if (gpsBeans.isNotEmpty()) {
                    gps = gpsBeans
                }
            }

            val jsonString = Gson().toJson(updateCanDataJsonPost)
            DebugHelper.debugLog(TAG, "update can: $jsonString")
            UpstreamRemoteDataSource.getUpdateCanDataJson(jsonString)
        }
    }

    /**
     * Does not refresh the plate; it relies on mMdvrIdBase64 having been set earlier.
     */
    private fun updateCollectionCanData(context: Context, gpsBeans: List<UpdateCanDataJsonPost.GPSBean>) {
        if (UpstreamRemoteDataSource.token.isEmpty()) {
            DebugHelper.debugLog(TAG, "update can fail: token Empty")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val deviceid = String(Base64.getDecoder().decode(UpstreamRemoteDataSource.mMdvrIdBase64), Charsets.UTF_8)
            val epochTime = System.currentTimeMillis().toBigInteger()

            val updateCanDataJsonPost = UpdateCanDataJsonPost().apply {
                this.deviceid = deviceid
                epoch = epochTime
                if (gpsBeans.isNotEmpty()) {
                    gps = gpsBeans
                }
            }

            val jsonString = Gson().toJson(updateCanDataJsonPost)
            // The database is opened for this call only and closed once the stored rows have been
            // handled.
            val localDataBase = Room.databaseBuilder(context, LocalDataBase::class.java, "smartBusRawData.db").build()
            var result = ""
            val batchResponse = UpstreamRemoteDataSource.getUploadRawDataBatch(jsonString)
            if (batchResponse != null && batchResponse.isSuccessful) {
                result = "success"
                // Success resends at most three saved rows; the index check repeats the same
                // limit.
                var dataList = localDataBase.rawDataDao().getAllByLimit(limit = 3)
                DebugHelper.debugLog(TAG, "updateCollectionCanData success ${dataList.size}")
                dataList.forEachIndexed { index, rawDataEntity ->
                    if (index < 3) {
                        uploadCollectionCanDataByJsonString(localDataBase, rawDataEntity)
                    }
                }
            } else {
                result = "fail"
                DebugHelper.debugLog(TAG, "updateCollectionCanData fail")
                // The failed batch is kept as its exact JSON so a later resend posts it unchanged.
                val rawDataEntity = RawDataEntity(0, jsonString)
                localDataBase.rawDataDao().insert(rawDataEntity)
            }
            // Closing here is safe for the resends because uploadCollectionCanDataByJsonString
            // suspends and finishes inside this coroutine before this line runs.
            localDataBase.close()

            val uploadRawDataLogPost = UploadRawDataLogPost().apply {
                this.deviceid = deviceid
                this.epochtime = epochTime
                this.message = result
            }

            // Every batch produces one log post, with "success" or "fail" and the same epoch as
            // the batch.
            val response = UpstreamRemoteDataSource.postUploadRawDataLog(uploadRawDataLogPost)
            DebugHelper.debugLog(TAG, "uploadRawDataLog: ${response?.code()}")
        }
    }

    /**
     * Deletes the row only on success, so a failed resend stays stored for a later round. The JSON
     * is parsed only to quote its epoch in the log message.
     */
    private suspend fun uploadCollectionCanDataByJsonString(localDataBase: LocalDataBase, rawDataEntity: RawDataEntity) {
        val jsonString = rawDataEntity.jsonString
        DebugHelper.debugLog(TAG, "uploadCollectionCanDataByJsonString: $jsonString")
        val updateCanDataJsonPost = Gson().fromJson(jsonString, UpdateCanDataJsonPost::class.java)
        var message = ""
        val batchResponse = UpstreamRemoteDataSource.getUploadRawDataBatch(jsonString)
        if (batchResponse != null && batchResponse.isSuccessful) {
            DebugHelper.debugLog(TAG, "uploadCollectionCanDataByJsonString success")
            localDataBase.rawDataDao().delete(rawDataEntity)
            message = "db upload success: ${updateCanDataJsonPost.epoch}"
        } else {
            message = "db upload fail: ${updateCanDataJsonPost.epoch}"
        }

        val uploadRawDataLogPost = UploadRawDataLogPost().apply {
            deviceid = String(Base64.getDecoder().decode(UpstreamRemoteDataSource.mMdvrIdBase64), Charsets.UTF_8)
            epochtime = System.currentTimeMillis().toBigInteger()
            this.message = message
        }
        val response = UpstreamRemoteDataSource.postUploadRawDataLog(uploadRawDataLogPost)
        DebugHelper.debugLog(TAG, "uploadRawDataLog: ${response?.code()}")
    }

    fun setFlowOfPeopleInfo(flowInfo: FlowOfPeopleInfo) {
        // Stores a copy rather than the caller's instance.
        mFlowOfPeopleInfo = flowInfo.copy()
    }

    /**
     * Sets only the non-null fields, converting counts with toInt, and leaves the others at their
     * defaults. It clears the snapshot afterwards so each snapshot is reported at most once, and
     * returns null when there is none.
     */
    private fun getFlowPeopleBean(): UpdateCanDataJsonPost.FlowPeopleBean? {
        return mFlowOfPeopleInfo?.let { info ->
            UpdateCanDataJsonPost.FlowPeopleBean().apply {
                info.frontIn?.let { frontIn = it.toInt() }
                info.frontOut?.let { frontOut = it.toInt() }
                info.backIn?.let { backIn = it.toInt() }
                info.backOut?.let { backOut = it.toInt() }
                info.remainingPeople?.let { remainingPeople = it.toInt() }
                info.doorState?.let { doorState = it }
                info.cameraState?.let { cameraState = it }
                info.shelterState?.let { shelterState = it }
                info.siteName?.let { siteName = it }
            }.also {
                mFlowOfPeopleInfo = null
            }
        }
    }
}
