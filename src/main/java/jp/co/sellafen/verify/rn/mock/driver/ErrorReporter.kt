/*
 * Turns exceptions from a reader session into React Native promise rejections, with a fixed error
 * code for each exception type. Reader-session and command failures carry a JSON string as the
 * message so JavaScript can parse out the details. The other types pass the exception message
 * through unchanged.
 */
package jp.co.sellafen.verify.rn.mock.driver

import com.facebook.react.bridge.Promise
import org.json.JSONObject
import apdu.ApduStatusException
import apdu.ReaderSessionException
import card.secure.InvalidArgumentException
import card.secure.UnsupportedVersionException

abstract class ErrorReporter {
  companion object {
    fun reject(e: Exception, promise: Promise) {
      // Branches are tested from top to bottom, so the first matching type decides the code.
      // Anything else becomes UnknownException.
      when (e) {
        is UnsupportedVersionException -> {
          rejectUnsupportedVersion(e, promise)
        }
        is InvalidArgumentException -> {
          rejectIncorrectPassword(e, promise)
        }
        is ReaderSessionException -> {
          rejectReaderSession(e, promise)
        }
      is ApduStatusException -> {
          rejectCommandException(e, promise)
        }
        else -> {
          promise.reject("UnknownException", e.message, e)
        }
      }
    }

    private fun rejectUnsupportedVersion(e: UnsupportedVersionException, promise: Promise) {
      promise.reject("UnsupportedVersionException", e.message, e)
    }

    private fun rejectIncorrectPassword(e: InvalidArgumentException, promise: Promise) {
      promise.reject("IncorrectPasswordFormatException", e.message, e)
    }

    private fun rejectCommandException(e: ApduStatusException, promise: Promise) {
      val status = JSONObject(mapOf(
        "message" to e.status.message
      ))
      when (e.status) {
        else -> {
          status.put("code", "Unknown")
        }
      }
      // The rejection message is JSON such as {"message": ..., "status": {"message": ..., "code":
      // "Unknown"}}, and the status code is Unknown for every status.
      promise.reject(
        "CommandExecutionException",
        JSONObject(
          mapOf(
            "message" to e.message,
            "status" to status
          )
        ).toString(),
        e
      )
    }

    private fun rejectReaderSession(e: ReaderSessionException, promise: Promise) {
      promise.reject(
        "ReaderSessionException",
        JSONObject(mapOf(
          "message" to e.message,
          "code" to e.code.name
        )).toString(),
        e
      )
    }
  }
}
