/*
 * Gives the RxJava form of the event.cgi request, addressed by host instead of by a full base URL.
 * getApiService builds a new OkHttp client and Retrofit service on each call, using the same %3D
 * and %2F URL rewriting as VponRemoteDataSource but without logging. getVponApi returns the cold
 * Observable that this service creates.
 */
package com.tortafen.smartbus.data.remote

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.tortafen.smartbus.common.DebugHelper
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Data source for Vpon Event response.
 * @property getVponApi will return Observable<Response<ResponseBody>> obj.
 */
object VponRemoteDataSource2 {

    private val TAG = VponRemoteDataSource2::class.java.simpleName

    /**
     * Nothing is sent until something subscribes. Network failures arrive through onError rather
     * than as null, and the synchronous adapter runs the call on the subscribing thread.
     */
    fun getVponApi(ipAddress: String, query: String): Observable<Response<ResponseBody>> {
        return getApiService(ipAddress)
            .getVponEvent(query)
    }

    /**
     * Interceptor 專門用來把 url 中的 %3D、%2F 還原成 = 與 /，避免 api 錯誤發生
     * */
    fun getApiService(ipAddress: String): VponApiService2 {

        val rewriteUrlInterceptor: Interceptor = Interceptor { chain ->
            val originalUrl = chain.request().url().newBuilder().build()
            var newRequest =
                chain.request().newBuilder().url(
                    originalUrl.toString().replace("%3D", "=").replace("%2F", "/")
                )
                    .build()
            chain.proceed(newRequest)
        }

        val client: OkHttpClient =
            OkHttpClient.Builder().addInterceptor(rewriteUrlInterceptor).build()

        val baseUrl = "http://$ipAddress/cgi-bin/"
        DebugHelper.debugLog(TAG, "Vpon Ip Address: $baseUrl")
        return Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(VponApiService2::class.java)
    }
}
