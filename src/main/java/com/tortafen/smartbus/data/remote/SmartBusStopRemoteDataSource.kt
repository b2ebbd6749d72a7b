/*
 * Posts a bus on-duty notification: postBusOnDutyNotify turns a BusOnDutyNotifyPost into Gson
 * JSON, wraps it with getRequestBody and sends it through a Retrofit service. That service is
 * built once, on first use, with 60-second OkHttp timeouts and a base URL from SettingsManager. An
 * unresolvable host or a socket timeout yields null instead of an exception.
 */
package com.tortafen.smartbus.data.remote

import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.parse.BusOnDutyNotifyParse
import com.tortafen.smartbus.data.post.BusOnDutyNotifyPost
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object SmartBusStopRemoteDataSource {

    private const val BASE_URL = "https://transit-service.example/"
    private val TAG = SmartBusStopRemoteDataSource::class.java.simpleName

    /**
     * Lazy, so the base URL is read from SettingsManager only on first access, and later changes
     * to that setting do not reach this instance.
     */
    private val apiService: SmartBusStopApiService by lazy {

        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        val retrofit: Retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, BASE_URL))
            .build()

        retrofit.create(SmartBusStopApiService::class.java)
    }

    private fun getRequestBody(json: String): RequestBody {
        // Produces a body typed as UTF-8 JSON even though it is created through FormBody.
        return FormBody.create(MediaType.parse("application/json; charset=utf-8"), json)
    }

    suspend fun postBusOnDutyNotify(busOnDutyNotifyPost: BusOnDutyNotifyPost): Response<BusOnDutyNotifyParse>? {
        try {
            val toJson = Gson().toJson(busOnDutyNotifyPost)
            DebugHelper.debugLog(TAG, "postBusOnDutyNotify: $toJson")
            return apiService.postBusOndutyNotify(getRequestBody(toJson))

        } catch (e: UnknownHostException) {

        } catch (e: SocketTimeoutException) {
        }

        // Reached only after an unknown host or a socket timeout; other exceptions propagate, and
        // HTTP error statuses come back as a non-successful Response rather than null.
        return null
    }
}
