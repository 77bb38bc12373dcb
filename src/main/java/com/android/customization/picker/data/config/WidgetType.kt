package com.android.customization.picker.data.config

import androidx.annotation.Keep

/**
 * Widget type enumeration with default sizes
 *
 * @property typeIdentifier Identifier matched against widgetCategory/widgetType
 * @property defaultSpanX Default horizontal span
 * @property defaultSpanY Default vertical span
 * @property isStandardWidget Whether it's a standard widget
 */
@Keep
enum class WidgetType(
    val typeIdentifier: String,
    val defaultSpanX: Int,
    val defaultSpanY: Int,
    val isStandardWidget: Boolean = false,
) {
    /**
     * The identifiers are matched verbatim by WidgetConfig.validate, so renaming one rejects
     * configs that use the old value. WidgetConfig's own span defaults stay 4x2 and do not read
     * these.
     */
    CLOCK("clock", 4, 2),
    WEATHER("weather", 4, 2),
    CALENDAR("calendar", 4, 2),
    MUSIC("music", 4, 2),
    BATTERY("battery", 2, 2),
    COUNTDOWN("countdown", 4, 2),
    GALLERY("gallery", 4, 4),
    QUOTE("quote", 4, 1),
    NEW_COMPOSE_INTERNAL("new_compose_internal", 4, 2),
    COMPOSE_INTERNAL("compose_internal", 4, 2),
    OS_WEATHER_INTERNAL("internal_os_weather", 2, 2),
    OTHER("other", 4, 2),
    STANDARD("standard", 4, 2, true),
    ;

    companion object {
        /**
         * Builds a new set on every call.
         */
        fun getTypeIdentifiers(): Set<String> = values().map { it.typeIdentifier }.toSet()
    }
}
