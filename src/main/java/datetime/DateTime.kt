/*
 * Holds a time as six ints with no zone or fraction of a second. The secondary constructor takes
 * them from a LocalDateTime, with month from 1 to 12, and drops nanoseconds.
 */
package datetime

import java.time.LocalDateTime

/**
 * A local date and time, as a consent application records it.
 */
data class DateTime(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
) {
    constructor(time: LocalDateTime) :
        this(time.year, time.monthValue, time.dayOfMonth, time.hour, time.minute, time.second)
}
