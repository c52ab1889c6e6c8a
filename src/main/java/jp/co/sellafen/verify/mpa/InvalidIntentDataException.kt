/*
 * Coded error E_INVALID_INTENT_DATA, for data from an activity result that is unusable. The cause
 * is optional.
 */
package jp.co.sellafen.verify.mpa

import expo.modules.kotlin.exception.CodedException

class InvalidIntentDataException(
    cause: Throwable? = null
) : CodedException(
    code = "E_INVALID_INTENT_DATA",
    message = "Invalid data received from the activity.",
    cause = cause
)
