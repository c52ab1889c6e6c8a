/*
 * Each signing key gets its own distinct integer request code.
 */
package app.mpa.signing

/**
 * Request codes of the state app's activities started for result.
 */
enum class SigningRequest(val requestCode: Int) {
    DIGITAL_SIGNATURE(1),
    USER_AUTHENTICATE(2),
}
