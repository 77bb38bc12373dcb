/*
 * Opens an exchange for the call and proceeds with the same request on a chain copy holding it.
 */
package app.net.intercept

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

object RequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Any other Chain implementation throws ClassCastException.
        var realChain = chain as RealInterceptorChain
        var exchange = realChain.call.initExchange(realChain)
        return realChain.copy(exchange = exchange).proceed(realChain.request)
    }

}
