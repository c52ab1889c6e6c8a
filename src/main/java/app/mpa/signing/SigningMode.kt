/*
 * Each mode carries its extra's value as a digit string.
 */
package app.mpa.signing

/**
 * The "mode" extra: which secret key the state app signs with.
 */
enum class SigningMode(val value: String) {
    DIGITAL_SIGNATURE("1"),
    USER_AUTHENTICATE("2"),
}
