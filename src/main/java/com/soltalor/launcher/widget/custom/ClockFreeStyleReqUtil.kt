/*
 * Fetches free-style clock styles from a remote node list, turns the returned nodes into style
 * beans, and opens the bottom-sheet picker bound to a clock view. loadFreeStyles passes the bean's
 * Gson type so the request can decode each node's resources; toStyleList then copies each node's
 * name and preview onto that decoded bean.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.lib.request.NodeBean
import com.lib.request.Request
import com.google.gson.reflect.TypeToken
import com.soltalor.launcher.R

object ClockFreeStyleReqUtil {

    /**
     * Every element must be a NodeBean whose resources is already a ClockFreeStyleBean, or a cast
     * throws. The beans returned are the nodes' own resources objects, changed in place.
     */
    fun toStyleList(nodes: ArrayList<*>): ArrayList<ClockFreeStyleBean> {
        val list = ArrayList<ClockFreeStyleBean>()
        for (any in nodes) {
            val node: NodeBean = any as NodeBean
            val baseBean: ClockFreeStyleBean = node.resources as ClockFreeStyleBean
            baseBean.name = node.name
            baseBean.preivewUrl = node.preview
            list.add(baseBean)
        }
        return list
    }

    fun loadFreeStyles(context: Context, callback: Request.Callback<ClockFreeStyleBean>) {
        // This type is what Request uses to decode each node's resources into a
        // ClockFreeStyleBean.
        val tp = TypeToken.get(ClockFreeStyleBean::class.java).type
        Request.fetchNodes(
            context,
            Request.baseUrl(context, "clock_freestyle_url", R.string.clock_freestyle_url),
            "clock_freestyle",
            "cmn-freestyle", callback,
            tp
        )
    }

    fun showFreeStyleDialog(
        clockFreeStyleView: ClockFreeStyleView,
        context: Context,
        parent: ViewGroup
    ) {
        val fragment = ClockFreeStyleBottomDialogFragment()
        fragment.clockFreeStyleView = clockFreeStyleView
        // The context must be an AppCompatActivity, since the dialog needs its support fragment
        // manager; any other context makes the cast throw.
        fragment.show((context as AppCompatActivity).supportFragmentManager, "widget_dialog")
    }

}
