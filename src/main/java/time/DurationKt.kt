/*
 * Builds Duration values, storing amounts within ±MAX_NANOS nanoseconds as nanoseconds and larger
 * ones as milliseconds clamped to ±MAX_MILLIS; the saturating and unit-based helpers pick the
 * encoding.
 */
package time

private const val NANOS_IN_MILLIS = 1_000_000
private const val MAX_NANOS = 4611686018426999999L
private const val MAX_MILLIS = 4611686018427387903L

// The raw value keeps the amount shifted left by one; the lowest bit is 1 for milliseconds and 0 for nanoseconds.
internal fun durationOfRaw(rawValue: Long, isMillis: Int): Duration = Duration((rawValue shl 1) + isMillis)

internal fun durationOfMillis(normalMillis: Long): Duration = Duration((normalMillis shl 1) + 1)

/**
 * Milliseconds that still fit as nanoseconds are stored that way, so 5 ms becomes 5_000_000 ns and
 * raw value 10_000_000; larger values stay in milliseconds and are clamped.
 */
internal fun durationOfMillisSaturated(milliseconds: Long): Duration =
        when (milliseconds) {
            in -MAX_NANOS / NANOS_IN_MILLIS..MAX_NANOS / NANOS_IN_MILLIS -> durationOfNanos(millisToNanos(milliseconds))
            else ->
                durationOfMillis(milliseconds.coerceIn(-MAX_MILLIS, MAX_MILLIS))
        }

internal fun durationOfNanos(normalNanos: Long): Duration = Duration(normalNanos shl 1)

/**
 * Out-of-range nanoseconds fall back to milliseconds by truncating division, which drops the
 * sub-millisecond remainder.
 */
internal fun durationOfNanosSaturated(nanoseconds: Long): Duration =
        when (nanoseconds) {
            in -MAX_NANOS..MAX_NANOS -> durationOfNanos(nanoseconds)
            else ->
                durationOfMillis(nanosToMillis(nanoseconds))
        }

internal fun millisToNanos(millis: Long): Long = millis * NANOS_IN_MILLIS
internal fun nanosToMillis(nanos: Long): Long = nanos / (NANOS_IN_MILLIS)

fun Int.toDuration(unit: DurationUnit): Duration =
        if (unit <= DurationUnit.SECONDS) {
            durationOfNanos(convertDurationUnit(this.toLong(), unit, DurationUnit.NANOSECONDS))
        } else {
            toLong().toDuration(unit)
        }

/**
 * The limit is worked out in the caller's unit, so a value inside it converts to at most MAX_NANOS
 * nanoseconds; beyond it the value is converted to milliseconds and clamped.
 */
fun Long.toDuration(unit: DurationUnit): Duration {
    val maxNanosInUnit = convertDurationUnit(MAX_NANOS, DurationUnit.NANOSECONDS, unit)
    if (this in -maxNanosInUnit..maxNanosInUnit) {
        return durationOfNanos(convertDurationUnit(this, unit, DurationUnit.NANOSECONDS))
    }
    return durationOfMillis(convertTimeUnit(this, unit, DurationUnit.MILLISECONDS).coerceIn(-MAX_MILLIS, MAX_MILLIS))
}
