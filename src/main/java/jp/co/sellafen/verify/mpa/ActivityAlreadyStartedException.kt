/*
 * Coded error E_ACTIVITY_ALREADY_STARTED, for a launch attempted while an earlier activity result
 * is still pending. The cause is optional.
 */
package jp.co.sellafen.verify.mpa

import expo.modules.kotlin.exception.CodedException

class ActivityAlreadyStartedException(
    cause: Throwable? = null
) : CodedException(
    code = "E_ACTIVITY_ALREADY_STARTED",
    message = "IntentLauncher activity is already started. You need to wait for its result before starting another activity.",
    cause = cause
)
