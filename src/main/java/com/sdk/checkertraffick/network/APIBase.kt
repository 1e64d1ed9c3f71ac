/*
 * Builds Retrofit clients for the two attribution endpoints; each decodes the server's JSON with
 * Gson into a SourceResponse, delivered as an RxJava Single. The retrofit getter builds a fresh
 * Retrofit on every read, and each API property creates a fresh client from it. So a client uses
 * the baseUrl in force when it was obtained, and later changes to baseUrl do not affect it.
 */
package com.sdk.checkertraffick.network

import com.sdk.checkertraffick.model.SourceResponse
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object APIBase {

    /**
     * The attribution server's base URL, a setting: the start and the tests point it at the
     * stand-in server in stubs/ on this machine.
     */
    var baseUrl = "https://attribution.example/"

    private val retrofit: Retrofit
        get() = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    val keyAppApi: KeyAppApi get() = retrofit.create(KeyAppApi::class.java)

    val pfiApi: PfiApi get() = retrofit.create(PfiApi::class.java)

    interface KeyAppApi {
        @GET("keyapp/source")
        fun getSource(
            @Query("package") packageName: String,
            @Query("idfa") idfa: String,
            @Query("key") key: String
        ): Single<SourceResponse>
    }

    interface PfiApi {
        @GET("pfi/source")
        fun getSource(@Query("package") packageName: String, @Query("idfa") idfa: String): Single<SourceResponse>
    }
}
