/*
 * Decompresses gzip answers itself: a gzip Content-Encoding header, compared ignoring case, gets
 * the body wrapped in a GzipSource; anything else, or no body, passes through unchanged.
 */
package com.lib.request.interceptor

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.GzipSource
import okio.buffer

/** Unpacks an answer that still carries "Content-Encoding: gzip". */
class UnzipInterceptor(val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body
        if (body == null || !"gzip".equals(response.header("Content-Encoding"), true)) {
            return response
        }
        // Both headers described the compressed body, so they are removed and the new body's
        // length is -1, unknown.
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(GzipSource(body.source()).buffer().asResponseBody(body.contentType(), -1L))
                .build()
    }
}
