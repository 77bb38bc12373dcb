/*
 * An IOException for a reset stream, carrying its ErrorCode.
 */
package http2

import java.io.IOException

class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
