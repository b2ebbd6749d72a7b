/*
 * Fetches an event.cgi page from a base URL that the caller gives. On every call, getVponApi
 * builds a fresh Retrofit service through getApiService and then runs the suspending request. The
 * service's OkHttp client has one interceptor, which rewrites the request URL before sending and
 * logs the rewritten URL. No client or connection pool is shared between calls.
 */
package com.tortafen.smartbus.data.remote

import android.os.RemoteException
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.tortafen.smartbus.common.DebugHelper
import java.lang.reflect.UndeclaredThrowableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Data source for Vpon Event response.
 * @property getVponApi will return Response<ResponseBody> obj, or null on network errors.
 */
object VponRemoteDataSource {

    private val TAG = VponRemoteDataSource::class.java.simpleName

    /**
     * The five caught types lead to null. Any other exception reaches the caller, such as the
     * IllegalArgumentException that Retrofit throws for a base URL without a trailing slash.
     */
    suspend fun getVponApi(baseUrl: String, query: String): Response<ResponseBody>? {
        try {

            return getApiService(baseUrl).getVponEvent(query)

        } catch (e: RemoteException) {

        } catch (e: UnknownHostException) {

        } catch (e: SocketTimeoutException) {

        } catch (e: ConnectException) {

        } catch (e: UndeclaredThrowableException) {
        }

        return null
    }

    /**
     * Interceptor 專門用來把 url 中的 %3D、%2F 還原成 = 與 /，避免 api 錯誤發生
     * */
    private fun getApiService(baseUrl: String): VponApiService {

        val rewriteUrlInterceptor: Interceptor = Interceptor { chain ->
            val originalUrl = chain.request().url().newBuilder().build()
            // The replacement works on the whole URL string and is case-sensitive. A query
            // page=a%3D1%2Fb becomes page=a=1/b, while a lowercase %3d is left unchanged.
            var newRequest =
                chain.request().newBuilder().url(
                    originalUrl.toString().replace("%3D", "=").replace("%2F", "/")
                )
                    .build()
            DebugHelper.debugLog(TAG, "url: " + newRequest.url())
            chain.proceed(newRequest)
        }

        val client: OkHttpClient =
            OkHttpClient.Builder().addInterceptor(rewriteUrlInterceptor).build()

        return Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(VponApiService::class.java)
    }
}
