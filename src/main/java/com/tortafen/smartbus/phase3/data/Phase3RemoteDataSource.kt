/*
 * Wraps a Retrofit service for bus booking, charging, driver and on-duty endpoints in suspend
 * functions that return the raw Retrofit Response, or null. The OkHttp client and Retrofit
 * instance are built once, on first access to apiService, and every method shares them. POST
 * methods that take a data object first turn it into JSON with a new Gson instance, then wrap it
 * with getRequestBody before calling the service. An HTTP error status still arrives as a non-null
 * Response, so callers must check it as well as null. Exceptions outside each method's catch list
 * reach the caller.
 */
package com.tortafen.smartbus.phase3.data

import android.os.RemoteException
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.AutoVehicleOnDutyResponse
import com.tortafen.smartbus.data.BookRecord
import com.tortafen.smartbus.data.CancelAllStopBookbyBusPost
import com.tortafen.smartbus.data.CancelBookPhase3Post
import com.tortafen.smartbus.data.CancelBookPhase3Response
import com.tortafen.smartbus.data.CategoryPoi
import com.tortafen.smartbus.data.CheckAutoVehicleOnDutyResponse
import com.tortafen.smartbus.data.ServiceBusInfo
import com.tortafen.smartbus.data.TaskCompletedPost
import com.tortafen.smartbus.data.TaskCompletedResponse
import com.tortafen.smartbus.data.parse.DriverParse
import java.lang.reflect.UndeclaredThrowableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Each call returns null when the request fails with one of the caught exceptions.
object Phase3RemoteDataSource {

    /**
     * Tag for DebugHelper logs; simpleName of this object's class, so "Phase3RemoteDataSource".
     */
    private val TAG = javaClass.simpleName
    /**
     * Passed to SettingsManager.getApiBaseUrl with the app context, and the URL actually used is
     * whatever that call returns. Retrofit rejects a base URL without a trailing slash, so any
     * replacement must keep it.
     */
    private const val BASE_URL = "https://bus-api.example/"

    /**
     * The base URL is read only when this lazy value is first built, so a settings change made
     * afterwards is not used until the process restarts. The lazy default is synchronized, so
     * concurrent first calls still build a single instance.
     */
    private val apiService: Phase3ApiService by lazy {

        // Each phase may wait up to 60 seconds. Passing that limit raises SocketTimeoutException,
        // which the methods below turn into null.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        // Gson parses response bodies into the typed Response values declared by Phase3ApiService.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, BASE_URL))
            .build()

        retrofit.create(Phase3ApiService::class.java)
    }

    /**
     * Sends the JSON string as the raw body with a JSON content type, not as form-encoded fields,
     * despite using FormBody.
     */
    private fun getRequestBody(json: String): RequestBody {
        return FormBody.create(MediaType.parse("application/json; charset=utf-8"), json)
    }

    suspend fun getCategoryPoiList(fleet: Int): Response<List<CategoryPoi>>? {

        // UnknownHostException means the name did not resolve, ConnectException means no
        // connection was made, and UndeclaredThrowableException is how a checked exception can
        // surface through Retrofit's Java proxy. Other failures, including other IOExceptions, are
        // not caught here.
        return try {
            apiService.getCategoryPoiList(fleet)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    /**
     * type and key go to the service unchanged, with no checks here.
     */
    suspend fun getAllBusBookRecord(type: String, key: String): Response<List<BookRecord>>? {
        return try {
            apiService.getAllBusBookRecord(type, key)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    /**
     * Returns the untyped body; interpreting it is left to the caller.
     */
    suspend fun postGoToCharge(licsno: String): Response<ResponseBody>? {
        return try {
            apiService.postGoToCharge(licsno)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    suspend fun postCancelAllStopBookbyBusPost(cancelAllStopBookbyBusPost: CancelAllStopBookbyBusPost):
            Response<ResponseBody>? {

        // Serialising and building the body sit inside the try, but Gson errors at this step are
        // not among the caught types and would propagate.
        return try {
            val parseJson = Gson().toJson(cancelAllStopBookbyBusPost)
            // Logs the full request JSON before sending.
            DebugHelper.debugLog(TAG, "postCancelAllStopBookbyBusPost: $parseJson")
            val requestBody = getRequestBody(parseJson)

            apiService.postCancelAllStopBookbyBus(requestBody)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    /**
     * Same serialise, log and wrap sequence as postCancelAllStopBookbyBusPost, with a typed
     * response.
     */
    suspend fun postCancelBookPhase3(cancelBookPhase3Post: CancelBookPhase3Post):
            Response<CancelBookPhase3Response>? {

        return try {
            val parseJson = Gson().toJson(cancelBookPhase3Post)
            DebugHelper.debugLog(TAG, "postCancelBookPhase3: $parseJson")
            val requestBody = getRequestBody(parseJson)

            apiService.postCancelBookPhase3(requestBody)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    /**
     * Sends without a debug log.
     */
    suspend fun postTaskCompleted(taskCompletedPost: TaskCompletedPost): Response<TaskCompletedResponse>? {

        return try {
            val parseJson = Gson().toJson(taskCompletedPost)
            val requestBody = getRequestBody(parseJson)

            apiService.postTaskCompleted(requestBody)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: SSLException) {
            // Unlike the other methods, this catches every RuntimeException. That includes
            // UndeclaredThrowableException, Gson's JsonSyntaxException and Retrofit argument
            // errors, so any of them yields null here.
            null
        } catch (e: RuntimeException) {
            null
        }
    }

    /**
     * Same catch list as getCategoryPoiList; the plate string is forwarded unchanged.
     */
    suspend fun postStartOnATrip(licensePlate: String): Response<ResponseBody>? {
        return try {
            apiService.postStartOnATrip(licensePlate)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    /**
     * Calls sendGetDriverList under a shorter public name.
     */
    suspend fun getDriverList(fleetId: Int): Response<List<DriverParse>>? {

        return try {
            apiService.sendGetDriverList(fleetId)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    /**
     * Returns null only for the listed exceptions. A reply saying the vehicle is not on duty still
     * comes back as a Response.
     */
    suspend fun getCheckAutoVehicleOnDuty(licensePlate: String):
            Response<CheckAutoVehicleOnDutyResponse>? {

        return try {
            apiService.getCheckAutoVehicleOnduty(licensePlate)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            null
        }
    }

    suspend fun getCmServiceBus(licsno: String): Response<ServiceBusInfo>? {
        return try {
            // Logs the plate number before the request, so the log line appears even when the call
            // then fails.
            DebugHelper.debugLog(TAG, "getCmServiceBus: $licsno")
            apiService.getCmServiceBus(licsno)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            // Also returns null when the Gson converter cannot map the body onto ServiceBusInfo
            // and reports JsonSyntaxException.
            null
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    suspend fun postAutoVehicleOnDuty(autoVehicleOnDutyPost: AutoVehicleOnDutyPost):
            Response<AutoVehicleOnDutyResponse>? {

        return try {
            // The body is built before the log line here, unlike the cancel methods, but the
            // logged text and the sent JSON are the same string.
            val parseJson = Gson().toJson(autoVehicleOnDutyPost)
            val requestBody = getRequestBody(parseJson)
            DebugHelper.debugLog(TAG, "postAutoVehicleOnDuty: $parseJson")
            apiService.postAutoVehicleOnDuty(requestBody)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: ConnectException) {
            null
        } catch (e: UndeclaredThrowableException) {
            null
        } catch (e: SSLException) {
            // Covers a reply body that the Gson converter cannot read as
            // AutoVehicleOnDutyResponse.
            null
        } catch (e: JsonSyntaxException) {
            null
        }
    }
}
