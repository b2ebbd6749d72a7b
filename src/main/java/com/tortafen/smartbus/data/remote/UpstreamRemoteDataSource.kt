/*
 * Sends bus and event data as JSON POST requests to a remote gateway, and keeps the session token
 * those requests need. Each public upload method serialises its input, wraps it in a JSON body and
 * calls the lazily built apiService. That service's interceptors stamp every request with the
 * shared token and device id. When the server answers 400, the auth interceptor blocks on
 * getToken, which posts the stored credentials through a separate header-free client, then retries
 * the request once with the refreshed token. getToken does nothing until both mMdvrIdBase64 and
 * mLicenseBase64 have been assigned, so callers must set them before the first upload.
 */
package com.tortafen.smartbus.data.remote

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.parse.UpdateCanDataParse
import com.tortafen.smartbus.data.parse.VinTokenParse
import com.tortafen.smartbus.data.post.UpdateEventDataJsonPost
import com.tortafen.smartbus.data.post.UploadRawDataLogPost
import com.tortafen.smartbus.data.post.VinTokenPost
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.internal.http2.ConnectionShutdownException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object UpstreamRemoteDataSource {

    private val TAG = UpstreamRemoteDataSource::class.java.simpleName
    private val KW_BASE_URL: String = "https://bus-gateway.example/"

    /**
     * request can bus data via http post, called suspended function
     */
    suspend fun getUpdateCanDataJson(jsonString: String): Response<UpdateCanDataParse>? {
        // Only unknown-host and timeout exceptions become null here; any other exception from the
        // call reaches the caller. Failures inside the interceptor chain arrive instead as a
        // code-999 Response, whose isSuccessful() is false.
        val requestBody: RequestBody = getRequestBody(jsonString)

        return try {
            apiService.getUpdateCanDataJson(requestBody)
        } catch (unHostException: UnknownHostException) {
            null
        } catch (socketTimeoutException: SocketTimeoutException) {
            null
        }
    }

    /**
     * request Upload Raw Data,
     * called suspended function
     */
    suspend fun getUploadRawDataBatch(jsonString: String): Response<UpdateCanDataParse>? {
        val requestBody: RequestBody = getRequestBody(jsonString)

        return try {
            apiService.getUploadRawDataBatch(requestBody)
        } catch (unHostException: UnknownHostException) {
            null
        } catch (socketTimeoutException: SocketTimeoutException) {
            null
        }
    }

    /**
     * request Upload Raw Data Log,
     * called suspended function
     */
    suspend fun postUploadRawDataLog(uploadRawDataLogPost: UploadRawDataLogPost): Response<ResponseBody>? {
        // Uses a default Gson, so HTML-sensitive characters are escaped, unlike the token request
        // below.
        val jsonString = Gson().toJson(uploadRawDataLogPost)

        val requestBody: RequestBody = getRequestBody(jsonString)

        return try {
            apiService.postUploadRawDataLog(requestBody)
        } catch (unHostException: UnknownHostException) {
            null
        } catch (socketTimeoutException: SocketTimeoutException) {
            null
        }
    }

    /**
     * upload Update Event Data Json,
     * called suspended function
     */
    suspend fun postUpdateEventDataJson(updateEventDataJsonPost: UpdateEventDataJsonPost): Response<ResponseBody>? {
        val jsonString = Gson().toJson(updateEventDataJsonPost)

        val requestBody: RequestBody = getRequestBody(jsonString)

        return try {
            apiService.postUpdateEventDataJson(requestBody)
        } catch (unHostException: UnknownHostException) {
            null
        } catch (socketTimeoutException: SocketTimeoutException) {
            null
        }
    }

    // credentials sent when requesting a token
    var mHotKey = "a2luZ3dheWtiVFJRb0kvZlNERjhJMzJrU0xlUS9OZkJYcVlqWllaOXRNVGhJWEpvZ009"
    /**
     * Both stay empty until assigned from outside, and getToken returns early while either is
     * empty.
     */
    var mMdvrIdBase64 = ""
    var mLicenseBase64 = ""

    /**
     * Read by BasicAuthInterceptor for every request and replaced by getToken; while it is empty,
     * the X-TokenID header is still sent with an empty value.
     */
    var token: String = ""
    var userName = "demo-user"

    /**
     * to request Token, called a "suspended function" to make an asynchronous request,
     */
    suspend fun getToken() {
        // With missing credentials, token keeps its previous value, so the interceptor's retry
        // goes out with the same token.
        if (mLicenseBase64.isEmpty() || mMdvrIdBase64.isEmpty()) {
            return
        }

        val vinTokenPost = VinTokenPost()
        vinTokenPost.setHotkey(mHotKey)
        vinTokenPost.setMDVRId(mMdvrIdBase64)
        vinTokenPost.setLICENSE(mLicenseBase64)
        vinTokenPost.setProtocalVersion("2.610.2.733")

        DebugHelper.debugLog(TAG, "mdvrId:$mMdvrIdBase64")
        val jsonString = GsonBuilder()
            .disableHtmlEscaping()
            .create().toJson(vinTokenPost)

        val requestBody: RequestBody = getRequestBody(jsonString)

        // get a token is a suspended function to make an asynchronous request,
        // as it can be resumed once the token is available.
        val tokenResponse = try {
            // Goes through tokenApiService, which has no interceptors, so a 400 on the token
            // request itself cannot re-enter BasicAuthInterceptor and recurse into getToken.
            tokenApiService.postToken(userName, requestBody)
        } catch (unknownHostException: UnknownHostException) {
            unknownHostException.printStackTrace()
            return
        } catch (socketTimeoutException: SocketTimeoutException) {
            socketTimeoutException.printStackTrace()
            return
        }

        try {
            val parse: VinTokenParse? = tokenResponse.body()
            // A missing body or missing tokenID clears the token to "", rather than keeping the
            // old one.
            token = parse?.tokenID ?: ""
        }  catch (unknownHostException: UnknownHostException) {
            unknownHostException.printStackTrace()
        } catch (socketTimeoutException: SocketTimeoutException) {
            socketTimeoutException.printStackTrace()
        }
    }

    /**
     * Wraps a JSON string in a request body.
     */
    private fun getRequestBody(json: String): RequestBody {
        val mediaTypeJson: MediaType? = MediaType.parse("application/json; charset=utf-8")
        // The string is sent as-is with a JSON content type; nothing here checks that it is valid
        // JSON.
        return FormBody.create(mediaTypeJson, json)
    }

    /**
     * the lazy backed var, used for a single time tokenApiService initialization,
     * created when first needed; requests sent through it carry no token header.
     */
    private val tokenApiService: UpstreamApiService by lazy {
        // The base URL is resolved once, when the lazy block first runs, so a later change in
        // settings does not reach this already-built service.
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        val service = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, KW_BASE_URL))
            .build()
            .create(UpstreamApiService::class.java)
        // Return the initialized api service
        return@lazy service
    }

    /**
     * the lazy backed var, used for a single time apiService initialization,
     * created when first needed; adds the token and device id headers to each request.
     */
    private val apiService: UpstreamApiService by lazy {
        DebugHelper.debugLog(TAG,"create apiService")

        val basicAuthInterceptor: BasicAuthInterceptor = BasicAuthInterceptor()
        val deviceIdInterceptor: DeviceIdInterceptor = DeviceIdInterceptor()

        // Interceptors run in the order added: BasicAuthInterceptor's proceed passes through
        // DeviceIdInterceptor, so both the first attempt and the retry carry X-DeviceID.
        var client = OkHttpClient.Builder()
            .addInterceptor(basicAuthInterceptor)
            .addInterceptor(deviceIdInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        val service = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .baseUrl(SettingsManager.getApiBaseUrl(MyApplication.appContext, KW_BASE_URL))
            .build()
            .create(UpstreamApiService::class.java)
        // Return the initialized api service
        return@lazy service
    }

    /**
     * Adds the device id header, and turns any exception from the rest of the chain into a
     * synthetic response instead of throwing it.
     */
    class DeviceIdInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {

            val original: Request = chain.request()

            return try {
                val newBuilder: Request.Builder = original.newBuilder()
                // addHeader appends rather than replaces, so a request that already carries
                // X-DeviceID would end up with two values.
                newBuilder
                    .addHeader("X-DeviceID", mMdvrIdBase64)

                val request: Request = newBuilder.build()

                chain.proceed(request)

            } catch (e: Exception) {
                e.printStackTrace()

                // SocketTimeoutException, UnknownHostException and ConnectionShutdownException are
                // all IOException subclasses, so they must be tested before the IOException
                // branch. For example, a timeout with message "timeout" yields
                // "SocketTimeoutException: timeout".
                val errMsg: String = when (e) {
                    is SocketTimeoutException -> {
                        "SocketTimeoutException: ${e.message}"
                    }
                    is UnknownHostException -> {
                        "UnknownHostException: - ${e.message}"
                    }
                    is ConnectionShutdownException -> {
                        "ConnectionShutdownException: - ${e.message}"
                    }
                    is IOException -> {
                        "IOException: - ${e.message}"
                    }
                    is IllegalStateException -> {
                        "IllegalStateException: ${e.message}"
                    }
                    else -> {
                        "${e.message}"
                    }
                }

                // Code 999 is outside the 2xx range, so Retrofit treats it as an unsuccessful
                // response and exposes this body through errorBody. The body is the exception's
                // toString wrapped in braces, with no media type.
                return okhttp3.Response.Builder()
                    .request(original)
                    .protocol(Protocol.HTTP_1_1)
                    .code(999)
                    .message(errMsg)
                    .body(ResponseBody.create(null, "{$e}")).build()
            }
        }
    }

    /**
     * Sets the current token on each request, and on a 400 refreshes the token and retries once;
     * exceptions are turned into code-999 responses the same way as in DeviceIdInterceptor.
     */
    class BasicAuthInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {

            DebugHelper.debugLog(TAG, "X-TokenID set:${token.isNotEmpty()}")

            val original: Request = chain.request()

            return try {
                // header replaces any existing X-TokenID value rather than adding a second one.
                var response: okhttp3.Response = chain.proceed(
                    original.newBuilder()
                        .header("X-TokenID", token) //"X-TokenID" is a custom key name
                        .build()
                )

                // token rejected: fetch a new one and retry the request once
                if (response.code() == 400) {
                    DebugHelper.debugLog(TAG, "unauthorized:" + response.code())

                    // Blocks the OkHttp thread until the token request finishes. getToken writes
                    // the shared token field that the retry below reads.
                    runBlocking {
                        //get token
                        DebugHelper.debugLog(TAG, "getToken token")

                        getToken()
                    }

                    DebugHelper.debugLog(TAG, "new X-TokenID set: ${token.isNotEmpty()}")

                    // The retry is rebuilt from the original request, not from the first attempt,
                    // so only the token header differs.
                    val request = original.newBuilder().header("X-TokenID", token).build()
                    // The first response is closed before proceeding again so that its body and
                    // connection are released.
                    response.close()
                    // There is only one retry: a second 400 is returned to the caller unchanged.
                    response = chain.proceed(request)
                } else {
                    DebugHelper.debugLog(TAG, "authorized: success")
                }

                response
            } catch (e: Exception) {
                e.printStackTrace()

                // Same mapping as in DeviceIdInterceptor; for example, an UnknownHostException
                // with message "host" yields "UnknownHostException: - host". Exceptions thrown by
                // getToken inside runBlocking also land here.
                val errMsg: String = when (e) {
                    is SocketTimeoutException -> {
                        "SocketTimeoutException: ${e.message}"
                    }
                    is UnknownHostException -> {
                        "UnknownHostException: - ${e.message}"
                    }
                    is ConnectionShutdownException -> {
                        "ConnectionShutdownException: - ${e.message}"
                    }
                    is IOException -> {
                        "IOException: - ${e.message}"
                    }
                    is IllegalStateException -> {
                        "IllegalStateException: ${e.message}"
                    }
                    else -> {
                        "${e.message}"
                    }
                }

                return okhttp3.Response.Builder()
                    .request(original)
                    .protocol(Protocol.HTTP_1_1)
                    .code(999)
                    .message(errMsg)
                    .body(ResponseBody.create(null, "{$e}")).build()
            }
        }
    }
}
