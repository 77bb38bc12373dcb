package com.lib.request.services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The content server's calls; every answer is read as raw text or bytes. */
interface NodeService {
    /** GET {base}{method}?version=N: the list named method, or "[]" when N is already the newest. */
    @GET("{method}")
    fun queryVersion(@Path("method") method: String, @Query("version") version: String): Call<ResponseBody>

    @GET
    fun getUrl(@Url url: String): Call<ResponseBody>

    @Streaming
    @GET
    fun getStreamingUrl(@Url url: String): Call<ResponseBody>
}
