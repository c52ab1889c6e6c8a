package jp.co.sellafen.verify.rn.driver

import apdu.ApduStatusException
import apdu.ReaderSessionException
import apdu.ResultCode
import card.secure.InvalidArgumentException
import card.UnsupportedVersionException
import com.facebook.react.bridge.Promise
import org.json.JSONObject

/**
 * The first matching branch wins, so an exception of several listed types gets the earliest code.
 */
fun reject(e: Exception, promise: Promise) {
    when (e) {
        is UnsupportedVersionException -> rejectUnsupportedVersion(e, promise)
        is InvalidArgumentException -> rejectPasswordFormat(e, promise)
        is ReaderSessionException -> rejectReaderSession(e, promise)
        is ApduStatusException -> rejectCommandError(e, promise)
        else -> promise.reject("UnknownException", e.message, e)
    }
}

private fun rejectUnsupportedVersion(e: UnsupportedVersionException, promise: Promise) {
    promise.reject("UnsupportedVersionException", e.message, e)
}

/**
 * This argument error from the secure-card layer is reported to JS as a password format problem.
 */
private fun rejectPasswordFormat(e: InvalidArgumentException, promise: Promise) {
    promise.reject("IncorrectPasswordFormatException", e.message, e)
}

private fun rejectReaderSession(e: ReaderSessionException, promise: Promise) {
    // The message is a JSON string with message and code name; JS has to parse it.
    promise.reject("ReaderSessionException", JSONObject(mapOf(
        "message" to e.message,
        "code" to e.code.name,
    )).toString(), e)
}

private fun rejectCommandError(e: ApduStatusException, promise: Promise) {
    val status = e.status

    val statusJson = JSONObject(mapOf("message" to status.message))
    // These strings are what JS compares against; keep them unchanged even where they differ from
    // the Kotlin class names.
    val statusCode = when (status) {
        is ResultCode.IncorrectPassword.RetryUnlimited -> "IncorrectPasswordRetryUnlimited"
        is ResultCode.IncorrectPassword.RetryLimited -> {
            // Only the limited-retry case carries a remaining count; the unlimited case has none.
            statusJson.put("remainingRetries", status.remainingRetries)
            "IncorrectPasswordRetryLimited"
        }
        is ResultCode.MemoryFailure -> "MemoryFailure"
        is ResultCode.SecurityEnvironmentError.SecureEnvironmentException -> "SecurityEnvironmentErrorEnvironmentError"
        is ResultCode.SecurityEnvironmentError.IefSecureEnvironmentError -> "SecurityEnvironmentErrorIEFError"
        is ResultCode.LeMismatch -> "IncorrectArgumentLcLe"
        is ResultCode.CommunicationError.LogicalChannelNotSupported -> "CommunicationErrorLogicalChannelNotSupported"
        is ResultCode.CommunicationError.SecureMessagingNotSupported -> "CommunicationErrorSecureMessagingNotSupported"
        is ResultCode.CommandExecutionError.FileStructureConflict -> "CommandExecutionErrorContradictingCommandToFileStructure"
        is ResultCode.CommandExecutionError.SecurityStatusNotSatisfied -> "CommandExecutionErrorSecurityStatusNotSatisfied"
        is ResultCode.CommandExecutionError.AuthCodeLocked -> "CommandExecutionErrorReferencedIEFClosed"
        is ResultCode.CommandExecutionError.ConditionsNotSatisfied -> "CommandExecutionErrorCommandUsageConditionNotSatisfied"
        is ResultCode.CommandExecutionError.ElementEfNotFound -> "CommandExecutionErrorCurrentEFNotExist"
        is ResultCode.CommandExecutionError.TemporaryVariableException -> "CommandExecutionErrorTemporalVariableError"
        is ResultCode.CommandExecutionError.PaddingException -> "CommandExecutionErrorPaddingError"
        is ResultCode.CommandExecutionError.HashMismatch -> "CommandExecutionErrorHashNotMatched"
        is ResultCode.ArgumentError.InvalidDataField -> "ArgumentErrorIncorrectValueInDataField"
        is ResultCode.ArgumentError.FunctionNotSupported -> "ArgumentErrorFunctionNotProvided"
        is ResultCode.ArgumentError.FileNotFound -> "ArgumentErrorAccessTargetFileNotExit"
        is ResultCode.ArgumentError.InsufficientMemory -> "ArgumentErrorInsufficientMemorySpaceInFile"
        is ResultCode.ArgumentError.TlvConflict -> "ArgumentErrorContradictingLcToTLVStructure"
        is ResultCode.ArgumentError.ReferenceKeyInvalid -> "ArgumentErrorReferencedKeyNotSetCorrectly"
        is ResultCode.InsNotSupported -> "InsNotProvided"
        is ResultCode.ClassNotSupported -> "ClassNotProvided"
        else -> "Unknown"
    }
    // Set after the when so every branch, including the Unknown fallback, gets a code.
    statusJson.put("code", statusCode)

    // The status object is nested inside the message JSON, next to the exception's own message.
    promise.reject("CommandExecutionException", JSONObject(mapOf(
        "message" to e.message,
        "status" to statusJson,
    )).toString(), e)
}
