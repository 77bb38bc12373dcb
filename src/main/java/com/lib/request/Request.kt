/*
 * Fetches lists of downloadable nodes over Retrofit and OkHttp, downloads resource archives and
 * fills views with their preview images. fetchNodes first shows the JSON cached under a request
 * name, then queries the server; handleResponse delivers the fresh answer and stores it with its
 * version for next time. download and setPreview each keep a per-URL map, downloadCallbacks and
 * viewsByUrl, locked on the map itself, so a repeated request for a URL already in flight joins
 * the first transfer instead of starting another. The HTTP client is built on first use and shared
 * afterwards.
 */
package com.lib.request

import com.bumptech.glide.load.MultiTransformation
import android.content.Context
import android.preference.PreferenceManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lib.request.interceptor.DecryptInterceptor
import com.lib.request.interceptor.NetInterceptor
import com.lib.request.interceptor.NoNetInterceptor
import com.lib.request.interceptor.UnzipInterceptor
import com.lib.request.services.NodeService
import com.midelor.util.AsynHttpRequest
import com.lib.request.util.DownloadParser
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import java.io.File
import java.io.FilenameFilter
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Request {

    /**
     * Listener for download: the end of a transfer is reported through onComplete or onFailed, and
     * the callbacks present when writing starts are also handed to DownloadParser.download.
     */
    interface DownloadCallback {
        fun onComplete()
        fun onProgress(soFar: Long, total: Long)
        fun onFailed()
    }

    /** T is the bean type of each node's resources. */
    interface Callback<T> {
        /**
         * Called from requestNodes with nodes parsed from the saved JSON, before the network call
         * is queued; parse errors there are swallowed, so it may not fire at all.
         */
        fun onCachedNodesLoaded(nodes: ArrayList<NodeBean>)
        /**
         * Called from handleResponse with freshly parsed nodes, before the answer is saved as the
         * new cache.
         */
        fun onNodesLoaded(nodes: ArrayList<NodeBean>)
        /**
         * The default body does nothing, so implementers that ignore errors need not override it;
         * it receives transport failures, null bodies, and parse or save errors.
         */
        fun onError(t: Throwable) {
        }
    }

    companion object {
        private const val EDIT_SMS_NODES = "{\n    \"version\": 1,\n    \"nodes\": [\n" +
                "        {\n            \"name\": \"edit_sms_3\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/icon_edit/edit_sms_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"http://203.0.113.10:8000/edit_sms_3.zip\",\n                \"icon\": [\n                    \"capsule_1x1\",\n                    \"capsule_2x1\",\n                    \"capsule_1x2\",\n                    \"capsule_2x2\"\n                ]\n            }\n        },\n" +
                "        {\n            \"name\": \"edit_sms_4\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/icon_edit/edit_sms_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"http://203.0.113.10:8000/edit_sms_4.zip\",\n                \"icon\": [\n                    \"capsule_1x1\",\n                    \"capsule_2x1\",\n                    \"capsule_1x2\",\n                    \"capsule_2x2\"\n                ]\n            }\n        }\n" +
                "    ]\n}"

        private const val SUPER_FOLDER_BG_NODES = "{\n    \"version\": 1,\n    \"nodes\": [\n" +
                "        {\n            \"name\": \"the_town_at_sunset\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"the_town_at_sunset.jpg\",\n                \"lt_name\":\"\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"\"\n            }\n        },\n" +
                "        {\n            \"name\": \"the_live_studio\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"the_live_studio_bg.jpg\",\n                \"lt_name\":\"\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"\"\n            }\n        },\n" +
                "        {\n            \"name\": \"butterfly_ink_painting\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"butterfly_ink_painting_bg.jpg\",\n                \"lt_name\":\"\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"\"\n            }\n        },\n" +
                "        {\n            \"name\": \"sky_sakura\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"sky_sakura_bg.jpg\",\n                \"lt_name\":\"\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"\"\n            }\n        },\n" +
                "        {\n            \"name\": \"pink_peach\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"pink_peach_bg.jpg\",\n                \"lt_name\":\"\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"\"\n            }\n        },\n" +
                "        {\n            \"name\": \"red_flower\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"red_flower_bg.png\",\n                \"lt_name\":\"red_flower_lt.png\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"red_flower_rb.png\"\n            }\n        },\n" +
                "        {\n            \"name\": \"paint_flower\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"paint_flower_bg.png\",\n                \"lt_name\":\"paint_flower_lt.png\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"paint_flower_rb.png\"\n            }\n        },\n" +
                "        {\n            \"name\": \"blue_yellow\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"blue_yellow_bg.jpg\",\n                \"lt_name\":\"\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"\"\n            }\n        },\n" +
                "        {\n            \"name\": \"golden_frame_love\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\":\"\",\n                \"lt_name\":\"golden_frame_love_lt.png\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"golden_frame_love_rb.png\"\n            }\n        },\n" +
                "        {\n            \"name\": \"neon_glow_breathes\",\n            \"preview\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1_preview.zip\",\n            \"resources\": {\n                \"download_url\": \"https://gitee.com/sample-user/themed_icon/raw/master/super_folder_bg/super_folder_bg_1.zip\",\n                \"bg_name\": \"neon_glow_breathes_bg.jpg\",\n                \"lt_name\":\"\",\n                \"lb_name\":\"\",\n                \"rt_name\":\"\",\n                \"rb_name\":\"\"\n            }\n        }\n" +
                "    ]\n}"

        /**
         * Built once by getOkHttpClient and handed to every Retrofit instance afterwards.
         */
        private var client: OkHttpClient? = null
        private var retrofit: Retrofit? = null
        /**
         * Maps a zip URL to the views waiting for its preview; weak references let a view be
         * collected while its download is still pending. Every access happens inside
         * synchronized(viewsByUrl).
         */
        private val viewsByUrl = HashMap<String, ArrayList<WeakReference<View>>>()
        /**
         * Maps a download URL to the callbacks waiting on its transfer; an entry lives from the
         * start of the request until it fails or the body has been written. Map reads and writes
         * lock on the map.
         */
        val downloadCallbacks = HashMap<String, ArrayList<DownloadCallback>>()

        /**
         * Shows the cached answer first, then asks the server for anything newer than the saved
         * version. Example: with a cache present and saved version 3, onCachedNodesLoaded fires
         * from the cache and queryVersion(method, "3") is queued; with no cache the query sends
         * "0". An empty method instead fetches urlPrefix itself through getUrl.
         */
        private fun <T> requestNodes(context: Context,
                                     urlPrefix: String,
                                     reqName: String,
                                     method: String,
                                     callback: Callback<T>,
                                     beanType: Type) {
            val retrofit = createRetrofit(getOkHttpClient(context), urlPrefix)
            val localCache = PrefUtils.getCache(context, reqName)
            // Wraps the bean type as JsonResult<beanType>; parseResult and both constructor-based
            // response callbacks depend on this parameterized form.
            val beanType = TypeToken.getParameterized(JsonResult::class.java, beanType).type
            val newestVersion = PrefUtils.getVersion(context, reqName)
            /* 没有本地缓存时按版本0查询 */
            var queryVersion = 0
            // A saved version without a cached body is ignored and version 0 is queried, so the
            // caller is never left with a newer version but nothing to show.
            if (localCache.isNotEmpty()) {
                /* 先读取并展示本地缓存，之后再请求网络 */
                runCatching {
                    parseResult(localCache, beanType).nodes?.let {
                        callback.onCachedNodesLoaded(it)
                    }
                }
                queryVersion = newestVersion
            }
            val apiService = retrofit.create(NodeService::class.java)

            val requestCall: Call<ResponseBody>
            val reqCallback: retrofit2.Callback<ResponseBody>
            if (method.isEmpty()) {
                requestCall = apiService.getUrl(urlPrefix)
                reqCallback = NewReqDataCallback3(context, reqName, callback, beanType)
            } else {
                requestCall = apiService.queryVersion(method, queryVersion.toString())
                reqCallback = NewReqDataCallback4(context, reqName, callback, beanType)
            }
            // Asynchronous: the result reaches the caller later through the chosen callback and
            // handleResponse.
            requestCall.enqueue(reqCallback)
        }

        /**
         * Builds the shared client on first call: a 10 MiB cache (10 × 1024 × 1024 = 10,485,760
         * bytes) under cacheDir/request_cache, 30 s connect and write timeouts and a 300 s read
         * timeout. OkHttp runs application interceptors in the order added on the request
         * (NoNetInterceptor, UnzipInterceptor, DecryptInterceptor) and in reverse on the response,
         * while NetInterceptor sits at the network level, closer to the wire.
         */
        fun getOkHttpClient(context: Context): OkHttpClient {
            var okHttpClient = client
            if (okHttpClient == null) {
                val cache = Cache(File(context.cacheDir, "request_cache"), 10L * 1024 * 1024)
                okHttpClient = OkHttpClient().newBuilder()
                        .cache(cache)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(300000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                        .addNetworkInterceptor(NetInterceptor(context))
                        .addInterceptor(NoNetInterceptor(context))
                        .addInterceptor(UnzipInterceptor(context))
                        .addInterceptor(DecryptInterceptor())
                        .build()
                client = okHttpClient
            }
            return okHttpClient!!
        }

        fun createRetrofit(client: OkHttpClient, url: String): Retrofit {
            return retrofit ?: Retrofit.Builder()
                    .client(client)
                    .apply {
                        /* 要求url必须有最后的/ */
                        if (!url.endsWith("/")) {
                            // Example: a base ending in /api becomes /api/, so relative service
                            // paths resolve beneath it instead of replacing its last segment.
                            baseUrl("$url/")
                        } else {
                            baseUrl(url)
                        }
                        addConverterFactory(GsonConverterFactory.create())
                    }
                    .build()
        }

        /**
         * Reads a list answer: each node's resources become resultType's bean type
         * (resultType is JsonResult<Bean>).
         */
        private fun parseResult(json: String, resultType: Type): JsonResult<NodeBean> {
            val gson = Gson()
            // The first pass uses the fixed NodeBean type, so each node's resources stay in a
            // generic form until they are converted below.
            val result = gson.fromJson<JsonResult<NodeBean>>(json, object : TypeToken<JsonResult<NodeBean>>() {}.type)
            // resultType must be a ParameterizedType such as JsonResult<Bean>; a plain class here
            // throws ClassCastException, which the callers' runCatching turns into onError or
            // silence.
            val beanType = (resultType as ParameterizedType).actualTypeArguments[0]
            // Round-trips each node's resources through a JSON tree to rebuild them as the real
            // bean type; a null nodes list leaves the result as parsed.
            result.nodes?.forEach { it.resources = gson.fromJson<Any>(gson.toJsonTree(it.resources), beanType) }
            return result
        }

        /**
         * A content server's base address: the default preference named key when set, otherwise
         * the string resource resId.
         */
        fun baseUrl(context: Context, key: String, resId: Int): String {
            val url = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
            // An empty stored string counts as unset, so the resource value is used.
            return if (url.isNullOrEmpty()) context.getString(resId) else url
        }

        /**
         * Public entry point: type names the service method, or is empty to fetch url directly;
         * beanType is the bare bean type, wrapped later in requestNodes.
         */
        fun <T> fetchNodes(context: Context,
                           url: String,
                           reqName: String,
                           type: String,
                           callback: Callback<T>,
                           beanType: Type) {
            requestNodes(context, url, reqName, type, callback, beanType)
        }

        /**
         * Shared by all three Retrofit callbacks; beanType must already be the JsonResult-wrapped
         * type. string() reads and consumes the whole body, so the body is read only once here.
         */
        internal fun <T> handleResponse(context: Context,
                                        reqName: String,
                                        response: Response<ResponseBody>,
                                        callback: Callback<T>,
                                        beanType: Type) {
            val bs = response.body()
            if (bs != null) {
                /* 根据返回内容判断是否为空 */
                val rs = bs.string()
                // An empty body or the literal [] means nothing new: no callback fires, and the
                // cache and version stay as they were.
                if (rs.isNotEmpty() && !TextUtils.equals("[]", rs)) {
                    runCatching {
                        // Pretty-printing with an indent of 2 is for the log only; runCatching
                        // keeps a non-object answer, such as a JSON array, from skipping the parse
                        // below.
                        Log.i(PrefUtils.TAG, "onResponse: " + JSONObject(rs).toString(2))
                    }
                    runCatching {
                        // Steps run in order inside one runCatching. A parse error or an exception
                        // from onNodesLoaded skips both saves, while a null version throws at !!
                        // after the body has already been stored as cache, leaving the old version
                        // number; each case ends in onError.
                        val result = parseResult(rs, beanType)
                        result.nodes?.let { nodes -> callback.onNodesLoaded(nodes) }
                        PrefUtils.saveCache(context, reqName, rs)
                        PrefUtils.saveVersion(context, reqName, result.version!!.toInt())
                    }.onFailure {
                        callback.onError(it)
                    }
                }
            } else {
                // Retrofit leaves the body null for non-2xx statuses, so those responses end up
                // here.
                callback.onError(Throwable("response is null"))
            }
        }

        /**
         * Fetches url into file unless file already exists with content, in which case onComplete
         * fires at once and nothing is requested. An empty url returns without calling any
         * callback.
         */
        fun download(context: Context,
                     url: String,
                     file: File,
                     background: Boolean,
                     callback: DownloadCallback) {
            if (url.isEmpty()) return
            if (!file.exists() || file.length() <= 0) {
                val retrofit = createRetrofit(getOkHttpClient(context), "https://assets.example/")
                val nodeService = retrofit.create(NodeService::class.java)
                // The first caller for a URL creates the waiting list and starts the transfer;
                // later callers arriving while it is in flight only join the list in the else
                // branch.
                if (!synchronized(downloadCallbacks) { downloadCallbacks.containsKey(url) }) {
                    val callbacks = ArrayList<DownloadCallback>()
                    synchronized(downloadCallbacks) { downloadCallbacks[url] = callbacks }
                    // Registered before the request starts, so a quick answer still reaches it.
                    callbacks.add(callback)
                    val call = nodeService.getStreamingUrl(url)
                    call.enqueue(object : retrofit2.Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                            // The entry is removed before notifying, so a retry made from inside
                            // onFailed starts a fresh transfer instead of joining this finished
                            // one.
                            synchronized(downloadCallbacks) { downloadCallbacks.remove(url) }
                            callbacks.forEach {
                                it.onFailed()
                            }
                        }

                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            if (response.body() != null) {
                                fun parseDownload() {
                                    // A snapshot taken under the lock: these callbacks go to
                                    // DownloadParser.download, and anyone joining after this point
                                    // is handled through the late list below.
                                    val notified = synchronized(downloadCallbacks) { ArrayList(callbacks) }
                                    runCatching {
                                        DownloadParser.download(file, response.body(), notified)
                                    }.onFailure {
                                        // If writing throws, only the snapshot callbacks get
                                        // onFailed here; late joiners are judged by the file check
                                        // below.
                                        notified.forEach { it.onFailed() }
                                    }
                                    // Removes the entry and takes the joiners added after the
                                    // snapshot; the list only grows by appending, so dropping the
                                    // snapshot size leaves exactly those. Example: two callbacks
                                    // at snapshot time and one joining during the write give
                                    // drop(2), a one-element list.
                                    val late = synchronized(downloadCallbacks) {
                                        downloadCallbacks.remove(url)
                                        callbacks.drop(notified.size)
                                    }
                                    // Late joiners learn the outcome from the file alone: it
                                    // counts as complete when it exists and is non-empty, the same
                                    // test that skips a download at the start.
                                    late.forEach { if (file.exists() && file.length() > 0) it.onComplete() else it.onFailed() }
                                }
                                // The body is written through AsynHttpRequest.runAsync rather than
                                // directly inside the Retrofit callback.
                                AsynHttpRequest.runAsync { parseDownload() }
                            } else {
                                // The status code goes into the message, and the waiting callbacks
                                // are told onFailed and the entry is removed, just as for a
                                // transport failure.
                                onFailure(call, Throwable("HTTP " + response.code()))
                            }
                        }
                    })
                } else {
                    // Between the containsKey check and this lock the transfer may have finished
                    // and removed its entry, in which case add yields null.
                    val added = synchronized(downloadCallbacks) { downloadCallbacks[url]?.add(callback) }
                    // Starting over then reports onComplete from the written file, or begins a new
                    // transfer when the file is still missing or empty.
                    if (added == null) download(context, url, file, background, callback)
                }
            } else {
                callback.onComplete()
            }
        }

        /**
         * Shows the preview image called name from the archive at urlZip, fetching the archive
         * through PrefUtils.downloadZip the first time. An empty urlZip or the literal string null
         * shows errorImageRes and stops.
         */
        fun setPreview(context: Context,
                       view: View,
                       name: String,
                       urlZip: String,
                       radius: Int,
                       errorImageRes: Drawable?) {
            if (urlZip.isEmpty() || urlZip == "null") {
                if (view is ImageView) {
                    view.setImageDrawable(errorImageRes)
                } else {
                    view.setBackgroundDrawable(errorImageRes)
                }
                return
            }
            val rootFile = File(context.getExternalFilesDir(null), "res")
            // The directory name is the URL's last path segment up to any ?, minus .zip, followed
            // by at most the 7 characters after the ?. Example: a URL ending in /pack.zip?v2 gives
            // savePath pack and finalSavePath packv2; without a query it is just pack.
            val index = urlZip.lastIndexOf("?")
            val indexOf = if (index == -1) {
                urlZip.length
            } else {
                index
            }
            val substring = urlZip.subSequence(urlZip.lastIndexOf("/") + 1, indexOf)
            val savePath = substring.replace(".zip".toRegex(), "")
            val finalSavePath = if (indexOf < urlZip.length) {
                // coerceAtMost caps the copied query at 7 characters without reading past the end
                // of the URL.
                savePath + urlZip.subSequence(indexOf + 1, urlZip.length.coerceAtMost(indexOf + 1 + 7))
            } else {
                savePath
            }
            val saveDir = File(File(rootFile, PrefUtils.getResDirName()), finalSavePath)
            var previewFile = File(saveDir, "$name.png")
            // Lookup order is .png, .9.png, .jpg, .jpeg, .svg; when none exists, previewFile is
            // left at the .svg path.
            if (!previewFile.exists()) {
                previewFile = File(saveDir, "$name.9.png")
                if (!previewFile.exists()) {
                    previewFile = File(saveDir, "$name.jpg")
                    if (!previewFile.exists()) {
                        previewFile = File(saveDir, "$name.jpeg")
                        if (!previewFile.exists()) {
                            previewFile = File(saveDir, "$name.svg")
                        }
                    }
                }
            }
            if (previewFile.exists()) {
                // Clearing both tags stops a download still pending for this view from overwriting
                // the local image later, because loadLocalPreviews only touches views whose R.id.b
                // tag still equals the URL.
                view.setTag(R.id.b, null)
                view.setTag(R.id.a, null)
                setLocalPreview(context, view, previewFile, radius, errorImageRes)
            } else {
                // Matches names that begin with savePath followed by v, so for savePath pack,
                // entries such as packv1 or packv2 are deleted before the archive is fetched
                // again.
                val oldRes = File(rootFile, PrefUtils.getResDirName()).listFiles(object : FilenameFilter {
                    override fun accept(dir: File?, name: String?): Boolean {
                        return name?.startsWith(savePath + "v") ?: false
                    }
                })
                oldRes?.forEach { PrefUtils.deleteFile(it) } /* release old resources */
                /* 预览图还未下载，先显示默认图片 */
                if (view is ImageView) {
                    view.setImageDrawable(errorImageRes)
                } else {
                    ViewCompat.setBackground(view, errorImageRes)
                }
                // One download per URL: if urlZip is already pending, the view only joins its
                // list; otherwise a new list is created and loadLocalPreviews starts.
                synchronized(viewsByUrl) {
                    if (viewsByUrl.containsKey(urlZip)) {
                        viewsByUrl[urlZip]!!.apply {
                            view.setTag(R.id.b, urlZip)
                            // The R.id.a tag receives previewFile.path, at this point the .svg
                            // candidate left by the failed lookup; loadLocalPreviews strips its
                            // extension to search again once the archive is in place.
                            view.setTag(R.id.a, previewFile.path)
                            add(WeakReference(view))
                        }
                    } else {
                        viewsByUrl[urlZip] = ArrayList<WeakReference<View>>().apply {
                            view.setTag(R.id.b, urlZip)
                            view.setTag(R.id.a, previewFile.path)
                            add(WeakReference(view))
                        }
                        AsynHttpRequest.runAsync { loadLocalPreviews(urlZip, saveDir, context, radius, errorImageRes) }
                    }
                }
            }
        }

        /**
         * method is the zip URL used as the viewsByUrl key. After PrefUtils.downloadZip returns,
         * each waiting view that is still alive and still tagged with this URL gets the first
         * existing file among .png, .jpg, .jpeg, .svg and .9.png built from its stored path. The
         * entry is removed on success and failure alike, so a later setPreview for the URL starts
         * a new download.
         */
        private fun loadLocalPreviews(
                method: String,
                saveDir: File,
                context: Context,
                radius: Int,
                errorImageRes: Drawable?) {
            runCatching {
                PrefUtils.downloadZip(method, saveDir.path)
            }.onSuccess {
                synchronized(viewsByUrl) {
                    viewsByUrl[method]?.forEach { reference ->
                        val view = reference.get()
                        if (view != null) {
                            /* 视图可能已被复用，校验tag是否仍对应该url */
                            if (view.getTag(R.id.b) == method) {
                                view.getTag(R.id.a)?.let { iconPathTag ->
                                    if (iconPathTag is String) {
                                        // Requires a dot after the first character; example: a
                                        // stored path ending in /pack/icon.svg is cut to
                                        // /pack/icon before the extensions are tried.
                                        if (iconPathTag.lastIndexOf(".") > 0) {
                                            val iconName = iconPathTag.subSequence(0, iconPathTag.lastIndexOf("."))
                                            var localPreviewIconFile = File("$iconName.png")
                                            if (!localPreviewIconFile.exists()) {
                                                localPreviewIconFile = File("$iconName.jpg")
                                            }
                                            if (!localPreviewIconFile.exists()) {
                                                localPreviewIconFile = File("$iconName.jpeg")
                                            }
                                            if (!localPreviewIconFile.exists()) {
                                                localPreviewIconFile = File("$iconName.svg")
                                            }
                                            if (!localPreviewIconFile.exists()) {
                                                localPreviewIconFile = File("$iconName.9.png")
                                            }
                                            // When no candidate exists, the view keeps the default
                                            // image that setPreview already set.
                                            if (localPreviewIconFile.exists()) {
                                                /* 加载本地预览图 */
                                                setLocalPreview(context, view, localPreviewIconFile, radius, errorImageRes)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    viewsByUrl.remove(method)
                }
            }.onFailure {
                synchronized(viewsByUrl) { viewsByUrl.remove(method) }
            }
        }

        /**
         * Loads iconFile with Glide and hands the decoded drawable to view through a custom
         * target.
         */
        private fun setLocalPreview(context: Context,
                                    view: View,
                                    iconFile: File,
                                    radius: Int,
                                    errorImageRes: Drawable?) {
            val loader = Glide.with(context).load(iconFile)
                    .placeholder(errorImageRes)
            // A positive radius adds a center crop followed by rounded corners of radius pixels;
            // zero or less loads the image unchanged.
            if (radius > 0) {
                loader.apply(RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCorners(radius))))
            }
            loader.into(object : CustomViewTarget<View, Drawable>(view) {
                // Failures and clears are no-ops, so the view keeps whatever it showed before.
                override fun onLoadFailed(errorDrawable: Drawable?) {}
                override fun onResourceCleared(placeholder: Drawable?) {}
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    applyResource(resource, transition)
                }

                fun applyResource(resource: Drawable, transition: Transition<in Drawable>?) {
                    // view.post applies the drawable on the UI thread through the view's message
                    // queue.
                    view.post {
                        applyDrawable(view, resource)
                    }
                }

                private fun applyDrawable(view: View, resource: Drawable) {
                    // An ImageView takes the drawable as its image; any other view takes it as its
                    // background.
                    if (view is ImageView) {
                        view.setImageDrawable(resource)
                    } else {
                        view.setBackgroundDrawable(resource)
                    }
                }
            })
        }
    }

}
