package com.soltalor.launcher.widget.custom

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.lib.request.NodeBean
import com.lib.request.Request
import com.taboola.android.global_components.blison.TypeToken

object ClockFreeStyleReqUtil {

    /**
     * Each element must be a NodeBean whose resources is a ClockFreeStyleBean, or the cast throws
     * ClassCastException. Name and preview are set on that same resources object, so the nodes see
     * the change too.
     */
    fun toStyleList(nodes: ArrayList<*>): ArrayList<ClockFreeStyleBean> {
        val list = ArrayList<ClockFreeStyleBean>()
        for (any in nodes) {
            val node: NodeBean = any as NodeBean
            val baseBean: ClockFreeStyleBean = node.resources as ClockFreeStyleBean
            baseBean.setName(node.name)
            baseBean.setPreivewUrl(node.preview)
            list.add(baseBean)
        }
        return list
    }

    fun loadFreeStyles(context: Context, callback: Request.Callback) {
        val tp = TypeToken.a(ClockFreeStyleBean::class.java).c()
        Request.fetchNodes(
            context,
            "https://files.example/clock/",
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
        fragment.setClockFreeStyleView(clockFreeStyleView)
        // context must be an AppCompatActivity, or the cast throws before the dialog is shown.
        fragment.show((context as AppCompatActivity).supportFragmentManager, "widget_dialog")
    }

}
