/*
 * A singleton with a private constructor and one shared INSTANCE; it declares no other members.
 */
package com.soltalor.launcher.widget.custom;

public final class ComposeWidgetReqUtil {

    public final static ComposeWidgetReqUtil INSTANCE = new ComposeWidgetReqUtil();

    private ComposeWidgetReqUtil() {

    }
}
