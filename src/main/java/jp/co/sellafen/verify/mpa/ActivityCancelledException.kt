/*
 * Coded error E_ACTIVITY_CANCELLED for a cancelled activity. The cause is optional.
 */
package jp.co.sellafen.verify.mpa

import expo.modules.kotlin.exception.CodedException

class ActivityCancelledException(
    cause: Throwable? = null
) : CodedException(
    code = "E_ACTIVITY_CANCELLED",
    message = "Activity was cancelled.",
    cause = cause
)
