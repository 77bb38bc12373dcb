/*
 * Bridges one Retrofit call to a Request.Callback: a transport failure goes straight to
 * callback.onError, and every completed response, including one whose body is null, goes to
 * Request.handleResponse. beanType must already be the parameterized JsonResult type, because it
 * is passed on unchanged.
 */
package com.lib.request

import android.content.Context
import retrofit2.Call
import retrofit2.Response
import okhttp3.ResponseBody
import java.lang.reflect.Type

class NewReqDataCallback3<T>(val context: Context,
                             val reqName: String,
                             val callback: Request.Callback<T>,
                             val beanType: Type) : retrofit2.Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
        callback.onError(error)
    }

    override fun onResponse(call: Call<ResponseBody>,
                            response: Response<ResponseBody>) {
        Request.handleResponse(context, reqName, response, callback, beanType)
    }
}
