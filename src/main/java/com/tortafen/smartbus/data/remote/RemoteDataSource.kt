/*
 * Wraps the bus backend's HTTP API in suspend calls and one blocking token fetch. Requests go
 * through one of two lazily built Retrofit services, each with BasicAuthInterceptor attaching the
 * shared token. A 401 makes the interceptor fetch a new token through a third service that has no
 * interceptor, then retry once. POST payloads are serialized with Gson and sent as raw JSON
 * bodies. The listed network exceptions become a null result, while HTTP error codes still come
 * back as a Response.
 */
package com.tortafen.smartbus.data.remote

import android.os.RemoteException
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.parse.AutoVehicleOnDutyParse
import com.tortafen.smartbus.data.parse.CheckAutoVehicleOndutyParse
import com.tortafen.smartbus.data.parse.DriverParse
import com.tortafen.smartbus.data.parse.TsmcExceptionReportParse
import com.tortafen.smartbus.data.post.ArrivalNoticeParse
import com.tortafen.smartbus.data.post.ArrivalNoticePost
import com.tortafen.smartbus.data.post.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.post.TsmcExceptionReportPost
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.reflect.UndeclaredThrowableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RemoteDataSource {

    private val TAG = javaClass.simpleName

    private const val KW_BASE_URL = "https://api.example/"
    private const val KW_BASE_URL_V2 = "https://api-v2.example/"

    /**
     * Shared by every request made through apiService and apiServiceV2. It is written by getToken
     * and by the interceptor, and read by the interceptor. It starts empty, so until a token is
     * fetched the Authorization header carries an empty value.
     */
    var token = ""

    /**
     * Built on first access only. The base URL is read once from SettingsManager with KW_BASE_URL
     * as the argument, so a later settings change does not reach this instance.
     */
    private val apiService: ApiService by lazy {
        DebugHelper.debugLog(TAG, "create apiService")
        val authInterceptor = BasicAuthInterceptor()
        val client = OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .build()

        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, KW_BASE_URL))
                .build()

        retrofit.create(ApiService::class.java)
    }

    /**
     * Same setup as apiService but with KW_BASE_URL_V2. Each one gets its own OkHttpClient and
     * interceptor instance.
     */
    private val apiServiceV2: ApiService by lazy {
        DebugHelper.debugLog(TAG, "create apiService")
        val authInterceptor = BasicAuthInterceptor()
        val client = OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .build()

        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, KW_BASE_URL_V2))
                .build()

        retrofit.create(ApiService::class.java)
    }

    /**
     * This service has no client, so it has no BasicAuthInterceptor. The token request therefore
     * never adds the header or triggers the 401 refresh, which keeps a refresh from recursing into
     * another refresh.
     */
    private val tokenApiService: ApiService by lazy {
        DebugHelper.debugLog(TAG, "create token apiService")

        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, KW_BASE_URL))
                .build()

        retrofit.create(ApiService::class.java)
    }

    private fun getRequestBody(json: String): RequestBody {
        // The static create reached through FormBody builds a plain body from the JSON text with
        // this media type. The content is not form-encoded.
        return FormBody.create(MediaType.parse("application/json; charset=utf-8"), json)
    }

    /**
     * The suspend call returns a Response for any HTTP status, so callers must check its code
     * themselves. Null means one of the caught exceptions was thrown, including a checked one that
     * reached the caller through the proxy wrapped as UndeclaredThrowableException.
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
        }
    }

    suspend fun postAutoVehicleOnDuty(autoVehicleOnDutyPost: AutoVehicleOnDutyPost): Response<AutoVehicleOnDutyParse>? {
        return try {
//            convert to Gson
            val gson = Gson()
            // A fresh Gson serializes the post object's fields to a JSON string, which
            // getRequestBody turns into a raw request body.
            val gsonString = gson.toJson(autoVehicleOnDutyPost)
            val requestBody = getRequestBody(gsonString)
            apiServiceV2.sendAutoVehicleOnDuty(body = requestBody)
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
        }
    }

    suspend fun getCheckAutoVehicleOnDuty(licensePlate: String): Response<CheckAutoVehicleOndutyParse>? {
        return try {
            // The plate is passed to the service method as given, with no trimming or encoding
            // done here.
            apiServiceV2.sendCheckAutoVehicleOnduty(licensePlate = licensePlate)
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
        }
    }

    suspend fun postArrivalNotice(arrivalNoticePost: ArrivalNoticePost): Response<ArrivalNoticeParse>? {
        return try {
            val gson = Gson()
            val gsonString = gson.toJson(arrivalNoticePost)
            val requestBody = getRequestBody(gsonString)
            apiServiceV2.sendArrivalNotice(body = requestBody)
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
        }
    }

    /**
     * Only RemoteException, UnknownHostException and SocketTimeoutException become null here. A
     * ConnectException or UndeclaredThrowableException is passed on to the caller.
     */
    suspend fun postTSMCExceptionReport(tsmcExceptionReportPost: TsmcExceptionReportPost): Response<TsmcExceptionReportParse>? {
        return try {
            val gson = Gson()
            val gsonString = gson.toJson(tsmcExceptionReportPost)
            val requestBody = getRequestBody(gsonString)
            apiServiceV2.sendPostTSMCExceptionReport(body = requestBody)
        } catch (e: RemoteException) {
            null
        } catch (e: UnknownHostException) {
            null
        } catch (e: SocketTimeoutException) {
            null
        }
    }

    /**
     * Returns the Observable without subscribing to it, so no request is sent until a caller
     * subscribes.
     */
    fun getTokenTask() = tokenApiService.sendGetToken()

    /**
     * Blocks the calling thread while the request runs on the io scheduler, until its answer is
     * stored by onNext or onError leaves the token unchanged.
     */
    fun getToken() {
        // Both schedulers are io, but blockingSubscribe still holds the caller until the stream
        // ends. Inside the interceptor, that caller is an OkHttp thread that is already blocked on
        // the refresh.
        getTokenTask()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .blockingSubscribe(object : Observer<Response<ResponseBody>> {
                    override fun onNext(value: Response<ResponseBody>) {
                        value?.apply {
                            // The whole response body is read as text and stored as the token
                            // exactly as received. A null body stores an empty string.
                            token = value.body()?.string() ?: ""
                            DebugHelper.debugLog("RemoteDataSource", "get token")
                        }
                    }

                    // On failure the token stays as it is. After the interceptor has cleared it,
                    // the retry therefore goes out with an empty header.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
    }

    class BasicAuthInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            DebugHelper.debugLog("RemoteDataSource", "BasicAuthInterceptor token")
            // The token is sent as the whole Authorization value, with no scheme prefix added
            // here.
            var request = chain.request()
            var response = chain.proceed(request.newBuilder()
                    .header("Authorization", token)
                    .build())

            if (response.code() == 401) {
                DebugHelper.debugLog("RemoteDataSource", "unauthorized:${response.code()}")
                // Cleared first, so if no new token arrives, the retry goes out with an empty
                // header rather than the rejected one. One refresh runs at a time, and the retry
                // takes the token its own refresh stored, which another request's 401 can't clear.
                val freshToken = synchronized(RemoteDataSource) {
                    token = ""
                    // getToken already blocks until it finishes, so runBlocking only adds a wait
                    // around a call that is complete when it returns.
                    runBlocking {
                        DebugHelper.debugLog("RemoteDataSource", "getToken token")
                        RemoteDataSource.getToken()
                    }
                    token
                }
                // The rejected response is closed before the second proceed so that its connection
                // is released first.
                response.close()
                response = chain.proceed(request.newBuilder()
                        .header("Authorization", freshToken)
                        .build())
            } else {
                DebugHelper.debugLog("RemoteDataSource", "authorized: success")
            }

            // This is the retry's response when a 401 occurred, whatever its status. A second 401
            // is not refreshed again and reaches the caller as is.
            return response
        }
    }

}
