/*
 * Empty abstract base type for widget items, with only a no-argument constructor.
 */
package com.soltalor.launcher.widget;

public abstract class AbstractWidgetItem {

    public AbstractWidgetItem() {
        super();
    }
}
