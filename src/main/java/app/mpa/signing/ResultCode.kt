/*
 * The single constant OK carries the code 0 for success.
 */
package app.mpa.signing

/**
 * The "resultCode" extra of a signing that succeeded.
 */
enum class ResultCode(val code: Int) {
    OK(0),
}
