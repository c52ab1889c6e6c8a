/*
 * Each constant carries its extra's value as a digit string, not a number.
 */
package app.mpa.signing

/**
 * The "apsequence" extra: how the state app was launched.
 */
enum class ApSequence(val value: String) {
    FIRST_LAUNCH("1"),
    INTENT_LAUNCH("2"),
}
