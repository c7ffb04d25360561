/*
 * Builds the network layer for Koin: one Retrofit-backed ApiInterface aimed at the configured base
 * URL and one RetrofitRemoteDataRepository on top of it. Gson converts JSON bodies, and interface
 * methods return RxJava 2 types.
 */
package com.elbetra.sweekandroid.datasource.network.di

import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The setting that points the app at another API server, e.g. -Dsweek.api.url=http://127.0.0.1:8080/ */
const val API_URL_SETTING = "sweek.api.url"

/** The API server's base URL: the setting's value, else the code's own default. */
fun apiUrl(defaultUrl: String): String = System.getProperty(API_URL_SETTING, defaultUrl)

val retrofitNetworkModule: Module = module {
    single<ApiInterface> { provideApi(apiUrl(ApiProperties.BASE_API_URL)) }
    // The scheduler must be bound elsewhere in the same Koin graph, or this single fails when
    // first resolved.
    single<RetrofitRemoteDataRepository> { RetrofitRemoteDataRepository(api = get(), scheduler = get()) }
}

internal fun provideApi(baseUrl: String): ApiInterface {
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().build())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiInterface::class.java)
}
