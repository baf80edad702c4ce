package lanbeto

/**
 * Weight i applies to cut-off range i in pickFromRange; the weights sum to 38.
 */
object DisplayRanges {
    /**
     * How do we group our photos?
     * Newer than 14 days: weight 8
     * 14 to 30 days: weight 8
     * 30 to 90 days: weight 4
     * 90 to 180 days: weight 4
     * 180 to 360 days: weight 4
     * Older than 360 days: weight 10
     */
    val rangeWeights = intArrayOf(8, 8, 4, 4, 4, 10)
}
