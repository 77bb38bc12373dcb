/*
 * Debounces wallpaper changes, extracts the wallpaper color, resolves black or white text and
 * publishes it. The desktop color is resolved on every extraction, while the drawer color is
 * updated only when the drawer is transparent; each is written to settings and posted to LiveData
 * only when it differs from the stored value. Drawer listeners registered through the adapter
 * interface are invoked on the main thread.
 */
package com.soltalor.launcher.viewmodel

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.soltalor.launcher.settings.SettingsProvider
import com.midelor.util.wallpaper.IDrawerColorAdapter
import com.midelor.util.wallpaper.TextColorResolver
import com.midelor.util.wallpaper.WallpaperColorExtractor
import com.midelor.util.wallpaper.WallpaperColorSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

class WallpaperColorViewModel(application: Application) :
    AndroidViewModel(application), IDrawerColorAdapter {

    private val _darkTextColor = MutableLiveData<Int>()
    val darkTextColor: LiveData<Int> = _darkTextColor

    private val _textColor = MutableLiveData<Int>()
    private val textColor: LiveData<Int> = _textColor

    /**
     * notifyObservers iterates a copy, so an observer removing itself during its callback does not
     * disturb the loop.
     */
    private val textColorObservers = mutableSetOf<(Int) -> Unit>()

    override fun addObserver(observer: (Int) -> Unit) {
        textColorObservers.add(observer)
        // A late observer receives the latest drawer color at once, if one has already been set.
        _textColor.value?.let { observer(it) }
    }

    override fun removeObserver(observer: (Int) -> Unit) {
        textColorObservers.remove(observer)
    }

    private val wallpaperJob = AtomicReference<Job>()

    fun onWallpaperChanged() {
        // Cancel any pending extraction and debounce before extracting again
        wallpaperJob.get()?.cancel()
        // Each call cancels the previous job, including a running extraction, so only a call
        // followed by 500 ms without another call completes one.
        wallpaperJob.set(
            viewModelScope.launch {
                delay(500)
                performColorExtraction()
            }
        )
    }

    private suspend fun performColorExtraction() = withContext(Dispatchers.IO) {
        val context = getApplication<Application>()
        val colorInfo = WallpaperColorExtractor.extractColor(context)
        val textColor = TextColorResolver.resolveTextColor(colorInfo)
        updateDarkTextColor(textColor)
        if (WallpaperColorSettings.isDrawerTransparent(context)) {
            updateTextColor(textColor)
        }
    }

    private fun updateDarkTextColor(color: Int) {
        val context = getApplication<Application>()
        // Compared with the stored desktop color read with white as default, so white is not
        // written when nothing is stored.
        if (color != WallpaperColorSettings.getDesktopTextColor(context, Color.WHITE)) {
            SettingsProvider.putInt(context, "ui_desktop_text_color_dark", color)
            _darkTextColor.postValue(color)
        }
    }

    private fun updateTextColor(color: Int) {
        val context = getApplication<Application>()
        if (color != WallpaperColorSettings.getDrawerTextColor(context, Color.WHITE)) {
            SettingsProvider.putInt(context, WallpaperColorSettings.drawerTextColorDarkKey, color)
            _textColor.postValue(color)
            notifyObservers(color)
        }
    }

    private fun notifyObservers(color: Int) {
        // updateTextColor runs on the IO dispatcher, so callbacks are moved to Main here.
        viewModelScope.launch(Dispatchers.Main) {
            textColorObservers.toList().forEach { it.invoke(color) }
        }
    }

    override fun onCleared() {
        // Cancels any pending or running extraction and drops observers before the scope is torn
        // down.
        wallpaperJob.get()?.cancel()
        textColorObservers.clear()
        super.onCleared()
    }
}
