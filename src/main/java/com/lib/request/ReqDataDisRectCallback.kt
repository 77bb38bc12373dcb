/*
 * A Retrofit callback set up through lateinit properties instead of a constructor: all four must
 * be assigned before the call completes, or reading one throws
 * UninitializedPropertyAccessException. Unlike the constructor-based callbacks, it expects the
 * bare bean type and wraps it as JsonResult<beanType> on each response before calling
 * Request.handleResponse.
 */
package com.lib.request

import android.content.Context
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Response
import okhttp3.ResponseBody
import java.lang.reflect.Type

class ReqDataDisRectCallback<T>() : retrofit2.Callback<ResponseBody> {
    lateinit var callback: Request.Callback<T>
    lateinit var reqName: String
    lateinit var context: Context
    lateinit var beanType: Type

    override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
        callback.onError(error)
    }

    override fun onResponse(call: Call<ResponseBody>,
                            response: Response<ResponseBody>) {
        val beanType = TypeToken.getParameterized(JsonResult::class.java, beanType).type
        Request.handleResponse(context, reqName, response, callback, beanType)
    }
}
