/*
 * Lets any status or error hand the user a message to show.
 */
package status

/**
 * A status with a message for the user, as a card's result code or an error carrying one.
 */
interface StatusSource {
    val message: String
}
