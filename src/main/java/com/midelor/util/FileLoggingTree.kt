/*
 * Turns each Timber log call into a timestamped line appended to a file; the write is posted to
 * the assigned handler, so file I/O runs on that handler's thread.
 */
package com.midelor.util

import android.os.Handler
import timber.log.Timber
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A Timber Tree that writes log messages to a local file.
 */
class FileLoggingTree : Timber.Tree() {

  lateinit var handler: Handler
  private lateinit var logFile: File

  companion object {
    private fun writeLog(tag: String?, message: String, tree: FileLoggingTree) {
      val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())
      val logEntry = "$timestamp $tag: $message\n"

      try {
        // Append mode keeps earlier entries, and use closes the writer even when the append
        // throws.
        FileWriter(tree.logFile, true).use { writer ->
          writer.append(logEntry)
          writer.flush()
        }
      } catch (e: Exception) {
        // Silently fail
      }
    }
  }

  override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
    try {
      // Priority and throwable are not written; if handler is unassigned, accessing it throws here
      // and the message is lost.
      handler.post{writeLog(tag, message, this)}

    } catch (e: Exception) {
      // Silently fail
    }
  }
}
