/*
 * Listener for widget editing events; every method has an empty default body, so implementers
 * override only the events they handle.
 */
package app.widget.edit

import com.widgetbox.lib.base.bean.WidgetCfgBean

interface EditCallback {
    fun onWidgetCfgChanged(bean: WidgetCfgBean?){}

    fun onTitleChanged(title: String){}

    fun onTextChanged(text: String){}

    /**
     * A bare null argument resolves to the WidgetCfgBean overload.
     */
    fun onWidgetCfgChanged(editCfg: WidgetEditConfig){}

    fun onColorPicked(color: Int){}

    fun onPhotoSelected(photoPath: String){}

    fun onPhotoCropped(photoPath: String){}

    fun onSizeChanged(size: Int){}

    fun onPhotoConfirmed(selectedPhotoPath: String){}

    fun onItemSelected(itemStr: String){}

    fun onItemLongClick(itemStr: String){}

    fun onDateChanged(date: String){}

    fun onIndexChanged(data: Int){}

}
