/*
 * Declares Retrofit endpoints for the YouTube Data API v3. Each path fixes part of the query, and
 * each @Query parameter adds one more. Methods that return Call are run by the caller, while those
 * that return Observable fit RxJava chains. suggestAPI takes a whole URL through @Url.
 */
package com.zennorel.youfloattube

import com.google.gson.JsonElement

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface MyAPIService {

    @GET("/youtube/v3/videos?part=snippet%2Cstatistics%2CcontentDetails&regionCode=IN&maxResults=1&" + "chart=mostPopular&videoCategoryId=10&type=video")
    fun mostPopularVideos(@Query("pageToken") pageToken: String, @Query("key") key: String): Call<JsonElement>

    @GET("/youtube/v3/search?part=snippet&maxResults=25&regionCode=IN&type=video&key=YOUR_API_KEY")
    fun searchByQuery(@Query("q") q: String, @Query("pageToken") pageToken: String): Call<JsonElement>

    /**
     * Accepts several ids joined by commas. loadUpNext builds that list from the related results.
     */
    @GET("/youtube/v3/videos?part=statistics%2CcontentDetails")
    fun videoDetails(@Query("id") id: String, @Query("key") key: String): Observable<JsonElement>

    @GET("/youtube/v3/search?part=snippet&maxResults=25&regionCode=IN&type=video")
    fun searchByQueryRx(@Query("q") q: String, @Query("pageToken") pageToken: String, @Query("key") key: String): Observable<JsonElement>

    @GET("/youtube/v3/search?part=snippet&maxResults=25&type=video&key=YOUR_API_KEY")
    fun getRelatedVideosCall(@Query("relatedToVideoId") id: String, @Query("pageToken") pageToken: String): Call<JsonElement>

    /**
     * loadUpNext calls this with an empty pageToken, and then looks up the durations of the
     * results through videoDetails.
     */
    @GET("/youtube/v3/search?part=snippet&maxResults=25&regionCode=IN&type=video")
    fun getRelatedVideos(@Query("relatedToVideoId") q: String, @Query("pageToken") pageToken: String, @Query("key") key: String): Observable<JsonElement>

    @GET
    fun suggestAPI(@Url url: String, @Query("q") q: String): Call<JsonElement>

}
