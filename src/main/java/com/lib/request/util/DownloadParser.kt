package com.lib.request.util

import com.lib.request.PrefUtils
import com.lib.request.Request
import okhttp3.ResponseBody
import java.io.File

/** Saves a downloaded zip and unpacks it into the target folder. */
object DownloadParser {

    /**
     * Streams body to a temporary file next to dir, telling each callback the progress, then
     * unpacks it into dir and calls onComplete. Throws when reading or unpacking fails; dir is
     * then removed so the next try downloads again.
     */
    fun download(dir: File, body: ResponseBody?, callbacks: List<Request.DownloadCallback>) {
        val total = body!!.contentLength()
        val temp = File(dir.parentFile, dir.name + ".download")
        dir.parentFile?.mkdirs()
        try {
            body.byteStream().use { input ->
                temp.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var soFar = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n == -1) break
                        output.write(buffer, 0, n)
                        soFar += n
                        callbacks.forEach { it.onProgress(soFar, total) }
                    }
                }
            }
            temp.inputStream().use { PrefUtils.unzip(it, dir) }
        } catch (e: Exception) {
            PrefUtils.deleteFile(dir)
            throw e
        } finally {
            temp.delete()
        }
        callbacks.forEach { it.onComplete() }
    }
}
