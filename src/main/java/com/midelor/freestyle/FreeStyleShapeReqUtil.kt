/*
 * Loads free-style shape entries through Request and turns each returned node into a
 * FreeStyleItemBean for a callback. Fresh and cached node lists both go through deliverItems, so
 * the callback runs once for each list Request delivers.
 */
package com.midelor.freestyle

import android.content.Context
import com.lib.request.NodeBean
import com.lib.request.Request
import com.midelor.freestyle.bean.FreeStyleItemBean

/**
 * 下载工具，从远程下载 item 项。
 */
object FreeStyleShapeReqUtil {

    fun requestShape(
        context: Context,
        callback: DownloadCallback
    ) {
        val url = Request.baseUrl(context, "free_style_shape_url", R.string.free_style_shape_url)
        Request.fetchNodes(
            context,
            url,
            "free_style_shape",
            "oreo",
            object : Request.Callback<FreeStyleItemBean> {

                override fun onNodesLoaded(nodes: ArrayList<NodeBean>) {
                    deliverItems(nodes, callback)
                }

                override fun onCachedNodesLoaded(nodes: ArrayList<NodeBean>) {
                    deliverItems(nodes, callback)
                }
            },
            FreeStyleItemBean::class.java
        )
    }

    fun deliverItems(
        nodes: ArrayList<*>,
        callback: DownloadCallback
    ) {
        val items = ArrayList<FreeStyleItemBean>()
        // Every element must be a NodeBean whose resources are a FreeStyleItemBean, or the cast
        // throws. An empty list still reaches the callback as an empty list.
        nodes.forEach { any ->
            val node = any as NodeBean
            val item = node.getResources() as FreeStyleItemBean
            // The node's preview and name overwrite those fields on the item.
            item.preview_url = node.preview
            item.name = node.name
            items.add(item)
        }
        callback.onItemsLoaded(items)
    }

    /**
     * 回调，拿到结果。
     */
    interface DownloadCallback {
        fun onItemsLoaded(items: ArrayList<FreeStyleItemBean>)
    }
}
