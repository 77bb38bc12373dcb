package http2

import ia.BufferedSource

/**
 * Receives messages pushed by a remote peer.
 */
interface PushObserver {
    /**
     * Describes the request to be pushed.
     *
     * @param requestHeaders the headers of the pushed request.
     */
    fun onRequest(streamId: Int, requestHeaders: List<*>): Boolean

    /**
     * The response headers of a pushed stream.
     *
     * @param responseHeaders the headers of the pushed response.
     * @param last when true, there is no response data.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<*>, last: Boolean): Boolean

    /**
     * A chunk of response data is available to read.
     *
     * @param source location of `byteCount` bytes of data.
     * @param last when true, there is no more response data.
     */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * Indicates the reason why this stream was canceled.
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * NO_OP accepts every pushed stream and throws its content away, so it can be used when pushes
     * should be ignored.
     */
    companion object {
        @JvmField
        val NO_OP: PushObserver = object : PushObserver {
            override fun onRequest(streamId: Int, requestHeaders: List<*>): Boolean {
                return true
            }

            override fun onHeaders(
                streamId: Int,
                responseHeaders: List<*>,
                last: Boolean,
            ): Boolean {
                return true
            }

            // Ignored data must still be consumed. Skipping exactly byteCount bytes leaves the
            // source positioned after this chunk.
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                source.skip(byteCount.toLong()) // Clear this data from the source.
                return true
            }

            override fun onReset(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
