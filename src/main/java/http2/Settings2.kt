package http2

/**
 * Settings describe characteristics of the sending peer, which are used by the receiving peer.
 */
class Settings2 {
    /** Bit set of the ids that have a value.  */
    private var assignedBits = 0
    /**
     * Indexed by setting id. Only ids 0 until COUNT can be stored, and a slot means nothing unless
     * its bit in assignedBits is set.
     */
    private val values = IntArray(COUNT)

    /** Returns the value at `id`, or 0 if it is unset.  */
    fun valueAt(i: Int): Int {
        // Does not check assignedBits, so an unset id reads 0. An id outside 0 until COUNT throws
        // ArrayIndexOutOfBoundsException.
        return values[i]
    }

    /** Returns the value for [.HEADER_TABLE_SIZE], or -1 if it is unset.  */
    fun getHeaderTableSize(): Int {
        // -1 lets callers tell an unset size from an explicit 0.
        return if (assignedBits and (1 shl HEADER_TABLE_SIZE) != 0) values[HEADER_TABLE_SIZE] else -1
    }

    /** Returns the last value supplied for [.MAX_FRAME_SIZE].  */
    fun getMaxFrameSize(): Int {
        // An unset value falls back to 0xffff, which is 65535.
        return if (assignedBits and (1 shl MAX_FRAME_SIZE) != 0) values[MAX_FRAME_SIZE] else 0xffff
    }

    /** Returns the last value supplied for [.MAX_CONCURRENT_STREAMS].  */
    fun getMaxConcurrentStreams(): Int {
        return if (assignedBits and (1 shl MAX_CONCURRENT_STREAMS) != 0) values[MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE
    }

    /** Returns the bytes the peer is configured to receive per stream.  */
    fun getInitialWindowSize(defaultValue: Int): Int {
        return if (assignedBits and (1 shl INITIAL_WINDOW_SIZE) != 0) values[INITIAL_WINDOW_SIZE] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        // For example, with ids 1 and 7 set, assignedBits is 0b10000010. isSet(7) is true and
        // isSet(4) is false.
        return assignedBits shr id and 0x1 == 1
    }

    /**
     * Copies only ids that are set in other. Values set only here are kept, and other wins where
     * both are set.
     */
    fun merge(other: Settings2) {
        for (id in 0 until COUNT) {
            if (!other.isSet(id)) continue
            set(id, other.valueAt(id))
        }
    }

    /**
     * Updates the settings for `id`, and returns this.
     *
     * @param id between zero and [.COUNT]
     * @param value a 32-bit signed value between [Integer.MIN_VALUE] and [Integer.MAX_VALUE].
     */
    operator fun set(id: Int, value: Int): Settings2 {
        // An out-of-range id sets no bit, so isSet and size() never count it.
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }
        assignedBits = assignedBits or (1 shl id)
        values[id] = value
        return this
    }

    /** Returns the number of settings that are set.  */
    fun size(): Int {
        // With ids 1 and 7 set, this returns 2.
        return Integer.bitCount(assignedBits)
    }

    companion object {
        const val HEADER_TABLE_SIZE = 1
        const val MAX_CONCURRENT_STREAMS = 4
        const val INITIAL_WINDOW_SIZE = 5
        const val MAX_FRAME_SIZE = 7
        /** Total number of settings.  */
        const val COUNT = 10
    }
}
