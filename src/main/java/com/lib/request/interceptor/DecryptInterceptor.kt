package com.lib.request.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stands where the content server's answers were decrypted. No cipher or key is defined anywhere
 * in the app, and the stand-in server sends plain JSON, so answers pass through unchanged.
 */
class DecryptInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
