package batch

/**
 * One page source for [BatchQuery]: loads up to limit rows from offset and returns how many came.
 */
interface BatchSource {
    fun load(limit: Int, offset: Int): Int
}
