/*
 * Shows a two-column grid of CreatorAdapter items in a tab page and spaces the cells with a
 * computed item decoration. The page lifecycle hooks are empty, so all setup happens in initView,
 * which onViewReady calls once createView has inflated the layout. When
 * GeometryActivity.compactMode is set, the toolbar is hidden and both the list and its parent get
 * a white background.
 */
package com.soltalor.launcher.theme

import adapter.CreatorAdapter
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fragment.BaseTabFragment
import com.example.ramdomwallpapertest.Activity.GeometryActivity
import com.soltalor.launcher.R
import com.midelor.util.ScreenUtils
import geometry.ScreenMetrics

class GeometryFragment : BaseTabFragment() {
    private var recyclerView: RecyclerView? = null
    private var adapter: CreatorAdapter? = null
    private var toolbar: Toolbar? = null

    override fun onStartPage() {

    }

    override fun onResumePage() {

    }

    override fun onPausePage() {

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.b, container, false)
    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        initView(rootView)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    private fun initView(rootView: View){
        recyclerView = rootView.findViewById(R.id.z3)
        toolbar = rootView.findViewById(R.id.c5)
        adapter = CreatorAdapter()
        if (GeometryActivity.compactMode) {
            toolbar!!.visibility = View.GONE
            recyclerView!!.setBackgroundColor(Color.WHITE)
            (recyclerView!!.parent as ViewGroup).setBackgroundColor(Color.WHITE)
        }
        recyclerView!!.layoutManager = GridLayoutManager(activity, 2)
        ScreenMetrics.setup(requireContext().applicationContext)
        val dpWidth = ScreenUtils.dpToPx(12)
        recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val parentW = parent.measuredWidth
                // Worked example with parentW 1000 and dpWidth 36: itemW is (1000 - 108) / 2 =
                // 446. For items that wide, left-column cells get left 36 and right-column cells
                // get 36 - (500 - 446 - 36) = 18. That leaves 36 px at each outer edge and between
                // the two columns.
                val itemW = (parentW - 3 * dpWidth)/2
                val index = parent.getChildAdapterPosition(view)
                outRect.left = dpWidth - (parentW/2 - itemW - dpWidth) * (index % 2)
                // The first two positions form the top row and get a full dpWidth above. Every
                // later row gets half, which adds to the half bottom of the row above.
                if (index < 2) outRect.top = dpWidth
                else
                    outRect.top = dpWidth/2
                outRect.bottom = if (index <= this@GeometryFragment.adapter!!.itemCount - 2) dpWidth/2 else dpWidth
            }
        })
        recyclerView!!.adapter = adapter


    }
}
