/*
 * Converts exceptions from reader sessions and card commands into React Native promise rejections
 * with fixed string codes. reject dispatches on the exception's type to one private helper per
 * known kind, and anything else becomes UnknownException. Reader-session and command failures
 * carry structured details by serializing a JSON object into the rejection message, so JS must
 * parse that string to read them.
 */
package jp.co.sellafen.verify.rn.driver

import apdu.ApduStatusException
import apdu.ReaderSessionException
import apdu.ResultCode
import card.secure.InvalidArgumentException
import card.secure.UnsupportedVersionException
import com.facebook.react.bridge.Promise
import org.json.JSONObject

object ErrorReporter {
    /**
     * The first matching branch wins; an exception of none of the four types is rejected with its
     * own message under UnknownException.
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

    private fun rejectPasswordFormat(e: InvalidArgumentException, promise: Promise) {
        promise.reject("IncorrectPasswordFormatException", e.message, e)
    }

    private fun rejectReaderSession(e: ReaderSessionException, promise: Promise) {
        // The rejection message is JSON text holding the exception's message and the name of its
        // code.
        promise.reject("ReaderSessionException", JSONObject(mapOf(
            "message" to e.message,
            "code" to e.code.name,
        )).toString(), e)
    }

    private fun rejectCommandError(e: ApduStatusException, promise: Promise) {
        val status = e.status

        // Status details are built up in order: message first, remainingRetries only for limited
        // retries, then the mapped code.
        val statusJson = JSONObject(mapOf("message" to status.message))
        // Each branch maps one ResultCode type to the string JS sees; a status that matches no
        // branch yields Unknown.
        val statusCode = when (status) {
            is ResultCode.RetryError.RetryUnlimited -> "IncorrectPasswordRetryUnlimited"
            is ResultCode.RetryError.RetryLimited -> {
                // Only a limited-retry status carries remainingRetries, so JS finds that key only
                // alongside IncorrectPasswordRetryLimited.
                statusJson.put("remainingRetries", status.remainingRetries)
                "IncorrectPasswordRetryLimited"
            }
            is ResultCode.MemoryFailure -> "MemoryFailure"
            is ResultCode.SecureEnvironmentError.SecureEnvironmentException -> "SecurityEnvironmentErrorEnvironmentError"
            is ResultCode.SecureEnvironmentError.IefSecureEnvironmentError -> "SecurityEnvironmentErrorIEFError"
            is ResultCode.LeMismatch -> "IncorrectArgumentLcLe"
            is ResultCode.LogicalChannelError.LogicalChannelNotSupported -> "CommunicationErrorLogicalChannelNotSupported"
            is ResultCode.LogicalChannelError.SecureMessagingNotSupported -> "CommunicationErrorSecureMessagingNotSupported"
            is ResultCode.CommandStatus.FileStructureConflict -> "CommandExecutionErrorContradictingCommandToFileStructure"
            is ResultCode.CommandStatus.SecurityStatusNotSatisfied -> "CommandExecutionErrorSecurityStatusNotSatisfied"
            is ResultCode.CommandStatus.AuthCodeLocked -> "CommandExecutionErrorReferencedIEFClosed"
            is ResultCode.CommandStatus.ConditionsNotSatisfied -> "CommandExecutionErrorCommandUsageConditionNotSatisfied"
            is ResultCode.CommandStatus.ElementEfNotFound -> "CommandExecutionErrorCurrentEFNotExist"
            is ResultCode.CommandStatus.TemporaryVariableException -> "CommandExecutionErrorTemporalVariableError"
            is ResultCode.CommandStatus.PaddingException -> "CommandExecutionErrorPaddingError"
            is ResultCode.CommandStatus.HashMismatch -> "CommandExecutionErrorHashNotMatched"
            is ResultCode.FileError.InvalidDataField -> "ArgumentErrorIncorrectValueInDataField"
            is ResultCode.FileError.FunctionNotSupported -> "ArgumentErrorFunctionNotProvided"
            is ResultCode.FileError.FileNotFound -> "ArgumentErrorAccessTargetFileNotExit"
            is ResultCode.FileError.InsufficientMemory -> "ArgumentErrorInsufficientMemorySpaceInFile"
            is ResultCode.FileError.TlvConflict -> "ArgumentErrorContradictingLcToTLVStructure"
            is ResultCode.FileError.ReferenceKeyInvalid -> "ArgumentErrorReferencedKeyNotSetCorrectly"
            is ResultCode.InsNotSupported -> "InsNotProvided"
            is ResultCode.ClassNotSupported -> "ClassNotProvided"
            else -> "Unknown"
        }
        // This is put after the when, so every status object carries a code, Unknown included.
        statusJson.put("code", statusCode)

        // The final message nests the status object; for example, a limited retry with 2 tries
        // left yields a status with message, remainingRetries 2 and code
        // IncorrectPasswordRetryLimited.
        promise.reject("CommandExecutionException", JSONObject(mapOf(
            "message" to e.message,
            "status" to statusJson,
        )).toString(), e)
    }
}
