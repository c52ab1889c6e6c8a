/*
 * Describes a retry count as either unlimited or a given remaining number.
 */
package card.secure

sealed class ReadLimit {
    object Unlimited : ReadLimit()

    data class Limited(val count: Int) : ReadLimit()
}
