package sizing

/**
 * The size a widget's content is laid out at: the last size a widget view measured, and the side
 * of the square that fits in a width and height.
 */
object SizeHelper {
    var width = 0
        private set
    var height = 0
        private set

    @JvmStatic
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    @JvmStatic
    fun updateSize(width: Int, height: Int) {
        setSize(width, height)
    }

    /** The side of the largest square within width x height. */
    @JvmStatic
    fun getSize(width: Int, height: Int): Int {
        return Math.min(width, height)
    }
}
