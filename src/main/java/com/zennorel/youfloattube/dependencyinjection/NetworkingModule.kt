/*
 * Builds the HTTP stack for the graph: the Application yields a disk cache, the cache goes into
 * one OkHttpClient, and that client plus a Gson instance configure a single Retrofit tied to the
 * baseUrl given at construction.
 */
package com.zennorel.youfloattube.dependencyinjection

import android.app.Application

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkingModule(private val baseUrl: String) {

    @Provides
    @Singleton
    fun providesHttpCache(application: Application): Cache {
        // 10L * 1024 * 1024 = 10,485,760 bytes of response cache in the app's cache directory.
        return Cache(application.cacheDir, 10L * 1024 * 1024)
    }

    @Provides
    @Singleton
    fun providesGson(): Gson {
        // Maps Kotlin field names to snake_case JSON keys, for example a field videoId reads and
        // writes the key video_id.
        return GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    }

    @Provides
    @Singleton
    fun providesOkhttpClient(cache: Cache): OkHttpClient {
        return OkHttpClient().newBuilder().cache(cache).build()
    }

    @Provides
    @Singleton
    fun providesRetrofitClient(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl(baseUrl)
                .client(okHttpClient).build()
    }

}
