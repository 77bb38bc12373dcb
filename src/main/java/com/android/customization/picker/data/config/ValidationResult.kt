package com.android.customization.picker.data.config

/** Outcome of checking a reset config against the grid: valid, or the reasons it is not. */
sealed class ValidationResult {
    object Valid : ValidationResult()

    data class Invalid(val messages: List<String>) : ValidationResult()
}
