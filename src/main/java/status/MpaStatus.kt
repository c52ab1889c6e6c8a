/*
 * Lists the statuses a result can report, each with the integer code it is matched by; the codes
 * run 1 to 9 in declaration order.
 */
package status

/**
 * Statuses the state app reports in a result's "resultCode" extra when it did not sign.
 */
enum class MpaStatus(val code: Int) {
    OTHER_ERROR(1),
    USAGE_LIMIT_ERROR(2),
    SESSION_EXPIRED_ERROR(3),
    AUTHENTICATION_ERROR(4),
    VERSION_ERROR(5),
    SEQUENCE_ERROR(6),
    WHITE_LIST_ERROR(7),
    CANCEL(8),
    PASSWORD_LOCK(9),
}
