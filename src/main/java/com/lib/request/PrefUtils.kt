package com.lib.request

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Where content lists and downloaded content are kept: each list's last answer and version in
 * preferences, templates and previews under the app's external files folder.
 */
object PrefUtils {
    const val TAG = "Request"
    private const val PREF_NAME = "request_nodes"

    fun getCache(context: Context, reqName: String): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString("cache_$reqName", "") ?: ""
    }

    fun saveCache(context: Context, reqName: String, json: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("cache_$reqName", json).apply()
    }

    fun getVersion(context: Context, reqName: String): Int {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("version_$reqName", 0)
    }

    fun saveVersion(context: Context, reqName: String, version: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt("version_$reqName", version).apply()
    }

    /** Folder (under externalFiles/res) holding the unpacked preview zips. */
    fun getResDirName(): String = "preview"

    fun deleteFile(file: File) {
        file.deleteRecursively()
    }

    /** Downloads the zip at url and unpacks it into destDir; blocks, throws on failure. */
    fun downloadZip(url: String, destDir: String) {
        URL(url).openStream().use { unzip(it, File(destDir)) }
    }

    fun unzip(input: InputStream, dir: File) {
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(dir, entry.name)
                if (out.canonicalPath != dir.canonicalPath &&
                        !out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                    throw IOException("Zip entry outside target folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }

    /** Folder a downloaded widget template (name) is unpacked into. */
    fun getTemplateDir(context: Context, name: String): File {
        return File(getStorageDir(context, "widget_template"), name)
    }

    /** A folder of the app's external files (internal files when there is none), created when missing. */
    @JvmStatic
    fun getStorageDir(context: Context, dirName: String): File {
        return File(context.getExternalFilesDir(null) ?: context.filesDir, dirName).apply { mkdirs() }
    }

    /** Downloaded copy of a "love" theme file or folder (name is relative to the themes' folder). */
    fun getLoveWallpaperDirPath(context: Context, name: String): File {
        return File(getStorageDir(context, "love"), name)
    }

    fun dirExists(dir: File): Boolean = dir.isDirectory

    fun fileExists(file: File): Boolean = file.isFile && file.length() > 0

    fun readText(file: File): String = file.readText()
}
