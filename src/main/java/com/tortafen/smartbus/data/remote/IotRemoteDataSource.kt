/*
 * Lazily builds one Retrofit client for the IoT endpoint and wraps its connection-string call. The
 * client is created on the first call to getIotHubConnectString and is reused for the rest of the
 * process. The base URL comes from SettingsManager, read at that moment. A null result means one
 * of the five caught exceptions occurred, while a non-null response can still carry an HTTP error
 * status.
 */
package com.tortafen.smartbus.data.remote

import android.os.RemoteException

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager

import java.lang.reflect.UndeclaredThrowableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object IotRemoteDataSource {
    private val TAG = javaClass.simpleName
    private const val AZURE_BASE_URL = "https://fleet-api.example/"
    /**
     * Because the client is built only once, a later change to the base URL setting takes effect
     * only in a new process.
     */
    private val myApiService by lazy {
        DebugHelper.debugLog(TAG, "create apiService")
        // Connect, read and write each time out after 60 seconds, so a stalled request can suspend
        // the caller for about a minute per phase.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, AZURE_BASE_URL))
            .build()
        retrofit.create(IotRemoteApiService::class.java)
    }

    // Network failures are swallowed; the caller gets null instead.
    suspend fun getIotHubConnectString(deviceId: String): Response<ResponseBody>? {
        var response: Response<ResponseBody>? = null
        try {
            // Any exception not of the five caught types propagates to the caller.
            response = myApiService.getIotHubConnectString(id = deviceId)
        } catch (throwableRemoteException: RemoteException){

        } catch (throwableUnknownHost: UnknownHostException){

        } catch (throwableSocketTimeout: SocketTimeoutException){

        } catch (throwableConnectException: ConnectException) {

        } catch (throwableUndeclaredThrowable: UndeclaredThrowableException){

        }
        return response
    }
}
