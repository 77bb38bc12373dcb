package com.soltalor.launcher.widget.custom

import android.content.Context
import android.util.AttributeSet

/** Root of the new compose widget's layouts (compose_widget): a compose widget view. */
class NewComposeWidgetView(context: Context, attrs: AttributeSet?) : ComposeWidgetView(context, attrs)
