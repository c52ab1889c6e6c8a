/*
 * Names the four bucket lengths FitDataReader accepts; fromString maps each exact lowercase name
 * to its constant.
 */
package app.fit

enum class TimeRange {
    day, week, month, year;
    
    companion object {
        // Unknown values fall back to day
        fun fromString(value: String) = when (value) {
            "day" -> day
            "week" -> week
            "month" -> month
            "year" -> year
            else -> day
        }
    }
}
