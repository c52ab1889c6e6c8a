/*
 * Coded error E_ACTIVITY_NOT_FOUND. Unlike the others, the caller must pass a cause, even if it is
 * null.
 */
package jp.co.sellafen.verify.mpa

import expo.modules.kotlin.exception.CodedException

class ActivityNotFoundException(
    cause: Throwable?
) : CodedException(
    code = "E_ACTIVITY_NOT_FOUND",
    message = "Activity is not found.",
    cause = cause
)
