package com.example.data.network

import com.squareup.moshi.Moshi
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The admin server's API: device registration, the managed websites list and each device's layout.
 */
interface OneSpaceApiService {
    @POST("api/devices/register")
    suspend fun registerDevice(@Body request: RegisterDeviceRequest): Response<RegisterDeviceResponse>

    @GET("api/websites")
    suspend fun syncManagedWebsites(): Response<SyncWebsitesResponse>

    @POST("api/layout")
    suspend fun syncLayout(@Body request: SyncLayoutRequest): Response<SyncLayoutResponse>

    @GET("api/layout/{deviceId}")
    suspend fun fetchLayout(@Path("deviceId") deviceId: String): Response<FetchLayoutResponse>

    companion object {
        /**
         * The one setting for the server's address: the system property onespace.server.url, else
         * the admin server on this machine. Moshi finds each DTO's adapter through @JsonClass.
         */
        fun create(): OneSpaceApiService = Retrofit.Builder()
            .baseUrl(System.getProperty("onespace.server.url") ?: "http://127.0.0.1:8787/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .build()
            .create(OneSpaceApiService::class.java)
    }
}
