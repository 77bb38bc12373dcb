/*
 * File helpers for deleting a file tree and for writing a bitmap out as a PNG.
 */
package com.midelor.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    fun deleteRecursively(file: File) {
        runCatching {

            if (file.exists()) {
                // Children are deleted first because File.delete removes only empty directories.
                if (file.isDirectory) {
                    file.listFiles()!!.forEach { child ->
                        deleteRecursively(child)
                    }
                }
                file.delete()
            }
        }
    }

    fun saveBitmap(
        bitmap: Bitmap,
        fileName: String
    ) {
        try {
            val file = File(fileName)
            // An existing file is replaced, and missing parent directories are created before the
            // new file.
            if (file.exists()) {
                file.delete()
            }
            if (file.parentFile?.exists() == false) {
                file.parentFile?.mkdirs()
            }
            file.createNewFile()
            // PNG is lossless, so the quality value 100 is ignored.
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: Throwable) {
        }
    }
}
