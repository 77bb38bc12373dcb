/*
 * Before each call it asks the connectivity service whether a network is connected; if not, the
 * request is rewritten to FORCE_CACHE, so OkHttp answers only from its cache.
 */
package com.lib.request.interceptor

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/** Without a network, answers come from the cache only. */
class NoNetInterceptor(val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null network info also counts as offline, since only true passes.
        if (cm.activeNetworkInfo?.isConnected != true) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        }
        return chain.proceed(request)
    }
}
