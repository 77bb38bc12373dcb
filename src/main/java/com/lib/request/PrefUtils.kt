package com.lib.request

import android.content.Context
import java.io.File

/** Where downloaded widget content is kept. */
object PrefUtils {
    /** The folder name under the app's files (created when missing). */
    @JvmStatic
    fun getStorageDir(context: Context, name: String): File {
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        return File(root, name).apply { mkdirs() }
    }
}
