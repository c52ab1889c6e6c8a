/*
 * Turns an integer status into a specific coded exception by comparing it against the codes of the
 * MpaStatus entries. Each nested exception has its own E_MPA_ code and message, and any status
 * that matches none of them becomes UnknownException. The exceptions are nested in MPAExceptions,
 * so callers refer to them as MPAExceptions.Name.
 */
package jp.co.sellafen.verify.mpa

import expo.modules.kotlin.exception.CodedException
import status.MpaStatus

internal object MPAExceptions {
    /**
     * The returned exception never carries a cause, because every branch uses the default null.
     * Callers that want to chain a cause must build the nested classes directly.
     */
    fun toException(
        status: Int,
    ): CodedException {
        // Branches are checked from top to bottom, so if two MpaStatus entries shared a code, the
        // one listed first would win. For example, a status equal to CANCEL.code gives
        // CancelException with code E_MPA_CANCEL.
        return when {
            status == MpaStatus.OTHER_ERROR.code ->
                OtherException()
            status == MpaStatus.USAGE_LIMIT_ERROR.code ->
                UsageLimitException()
            status == MpaStatus.SESSION_EXPIRED_ERROR.code ->
                SessionExpiredException()
            status == MpaStatus.AUTHENTICATION_ERROR.code ->
                AuthenticationException()
            status == MpaStatus.VERSION_ERROR.code ->
                VersionException()
            status == MpaStatus.SEQUENCE_ERROR.code ->
                SequenceException()
            status == MpaStatus.WHITE_LIST_ERROR.code ->
                WhiteListException()
            // Cancellation is turned into an exception like the error statuses, so callers receive
            // it through the same error path.
            status == MpaStatus.CANCEL.code ->
                CancelException()
            status == MpaStatus.PASSWORD_LOCK.code ->
                PasswordLockException()
            else -> UnknownException()
        }
    }

    /**
     * Fallback for any status outside the nine listed codes. It is separate from OtherException,
     * which needs an exact OTHER_ERROR match.
     */
    class UnknownException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_UNKNOWN",
        message = "An unknown error occurred in the MPA.",
        cause = cause
    )

    /**
     * Used only for an exact OTHER_ERROR match, unlike the catch-all UnknownException.
     */
    class OtherException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_OTHER",
        message = "An error occurred in the MPA.",
        cause = cause
    )

    /**
     * Used for USAGE_LIMIT_ERROR, although its message reports that the MPA is busy.
     */
    class UsageLimitException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_USAGE_LIMIT",
        message = "The MPA is currently in use.",
        cause = cause
    )

    class SessionExpiredException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_SESSION_EXPIRED",
        message = "The MPA session has expired.",
        cause = cause
    )

    class AuthenticationException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_AUTHENTICATION",
        message = "An authentication error occurred in the MPA.",
        cause = cause
    )

    class VersionException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_VERSION",
        message = "The MPA version is incorrect.",
        cause = cause
    )

    class SequenceException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_SEQUENCE",
        message = "An error occurred in the MPA sequence.",
        cause = cause
    )

    class WhiteListException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_WHITE_LIST",
        message = "An error occurred in the MPA white list.",
        cause = cause
    )

    class CancelException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_CANCEL",
        message = "The MPA was cancelled.",
        cause = cause
    )

    /**
     * Used for PASSWORD_LOCK, the last status checked before the fallback.
     */
    class PasswordLockException(cause: Throwable? = null) : CodedException(
        code = "E_MPA_PASSWORD_LOCK",
        message = "The password is locked.",
        cause = cause
    )
}
