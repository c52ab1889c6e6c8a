/*
 * Bridges two JavaScript async functions to an external signing activity: each one Base64-decodes
 * its strings, hashes and prefixes each item, and starts that activity with a request code. The
 * caller's promise waits in pendingPromise until OnActivityResult or rejectWithError settles it
 * and clears the field. Only one request may be in flight at a time.
 */
package app.mpa.signing

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Base64

import jp.co.sellafen.verify.mpa.ActivityAlreadyStartedException
import jp.co.sellafen.verify.mpa.ActivityCancelledException
import jp.co.sellafen.verify.mpa.InvalidIntentDataException
import jp.co.sellafen.verify.mpa.MPAExceptions

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.exception.UnexpectedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class MpaSignModule : Module() {
  /**
   * Set just before startActivityForResult and reset to null on every settle path, so null means
   * no request is outstanding.
   */
  private var pendingPromise: Promise? = null

  private fun getCurrentActivity() =
    appContext.currentActivity ?: throw Exceptions.MissingActivity()

  /**
   * The platform's ActivityNotFoundException gets its own wrapper, other coded errors keep their
   * code, and anything else becomes UnexpectedException; clearing the field afterwards lets a new
   * request start.
   */
  private fun rejectWithError(e: Throwable) {
    if (e is ActivityNotFoundException) {
      pendingPromise?.reject(jp.co.sellafen.verify.mpa.ActivityNotFoundException(e))
    } else {
      val codedException = when (e) {
        is CodedException -> e
        is expo.modules.core.errors.CodedException -> CodedException(e.code, e.message, e.cause)
        else -> UnexpectedException(e)
      }
      pendingPromise?.reject(codedException)
    }
    pendingPromise = null
  }

  override fun definition() = ModuleDefinition {
    Name("MPA")

    AsyncFunction("signDataListWithDigitalSignatureSecretKey") { data: List<String>, promise: Promise ->
      val decoded = data.map { Base64.decode(it, Base64.DEFAULT) }
      launchDigitalSignature(decoded, promise)
    }

    AsyncFunction("signDataListWithUserAuthenticateSecretKey") { data: List<String>, promise: Promise ->
      val decoded = data.map { Base64.decode(it, Base64.DEFAULT) }
      launchUserAuthenticate(decoded, promise)
    }

    // A result whose request code matches no SigningRequest entry falls through the loop and
    // leaves pendingPromise untouched.
    OnActivityResult { _, (requestCode, resultCode, intent) ->
      for (request in SigningRequest.entries) {
        if (request.requestCode != requestCode) continue
        // Any non-OK activity result rejects as cancelled before the intent is read.
        if (resultCode != Activity.RESULT_OK) {
          pendingPromise?.reject(ActivityCancelledException())
          pendingPromise = null
          return@OnActivityResult
        }
        if (intent == null) {
          pendingPromise?.reject(InvalidIntentDataException())
          pendingPromise = null
          return@OnActivityResult
        }
        if (requestCode == SigningRequest.DIGITAL_SIGNATURE.requestCode || requestCode == SigningRequest.USER_AUTHENTICATE.requestCode) {
          val signature = intent.getStringArrayListExtra("signature")
          val certificate = intent.getStringExtra("certificate")
          // An absent extra reads as -1 and is then compared with ResultCode.OK.code like any
          // other status.
          val status = intent.getIntExtra("resultCode", -1)
          val certType = intent.getStringExtra("digitalCertificateType")
          if (status != ResultCode.OK.code) {
            pendingPromise?.reject(MPAExceptions.toException(status))
            pendingPromise = null
          } else {
            // A success status still rejects unless all three extras are present; signature
            // resolves as a string list.
            if (signature != null && certificate != null && certType != null) {
              pendingPromise?.resolve(
                  mapOf(
                      "signature" to signature,
                      "certificate" to certificate,
                      "digitalCertificateType" to certType
                  )
              )
              pendingPromise = null
            } else {
              pendingPromise?.reject(InvalidIntentDataException())
              pendingPromise = null
            }
          }
        }
        // Stops after the first matching entry, so each result settles at most once.
        return@OnActivityResult
      }
    }
  }

  private fun launchDigitalSignature(data: List<ByteArray>, promise: Promise) {
    // Throws before pendingPromise is touched, so the request already in flight keeps its promise.
    if (pendingPromise != null) throw ActivityAlreadyStartedException()
    val intent = Intent(Intent.ACTION_VIEW).apply {
      setClassName("jp.go.cas.mpa", "jp.go.cas.mpa.presentation.view.login.LaunchActivity")
      flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
      putExtra("mode", SigningMode.DIGITAL_SIGNATURE.value)
      putExtra("apsequence", ApSequence.FIRST_LAUNCH.value)
      // Each entry is the digest prefix followed by the SHA-256 of the data, Base64-encoded
      putExtra("hash", data.joinToString(",") { hash ->
        val prefixed = DigestPrefix.bytes() + sha256(hash)
        Base64.encodeToString(prefixed, Base64.DEFAULT)
      })
      putExtra("availableVersion", "3")
      putExtra("spJpki", "1")
    }
    try {
      // Assigned before the launch so that a launch failure, including MissingActivity when no
      // activity is attached, reaches rejectWithError with this promise pending.
      pendingPromise = promise
      getCurrentActivity().startActivityForResult(intent, SigningRequest.DIGITAL_SIGNATURE.requestCode)
    } catch (e: Throwable) {
      rejectWithError(e)
    }
  }

  private fun launchUserAuthenticate(data: List<ByteArray>, promise: Promise) {
    // Same flow as launchDigitalSignature; only the mode, the apsequence value and the request
    // code differ.
    if (pendingPromise != null) throw ActivityAlreadyStartedException()
    val intent = Intent(Intent.ACTION_VIEW).apply {
      setClassName("jp.go.cas.mpa", "jp.go.cas.mpa.presentation.view.login.LaunchActivity")
      flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
      putExtra("mode", SigningMode.USER_AUTHENTICATE.value)
      putExtra("apsequence", ApSequence.INTENT_LAUNCH.value)
      // Each entry is the digest prefix followed by the SHA-256 of the data, Base64-encoded
      putExtra("hash", data.joinToString(",") { hash ->
        val prefixed = DigestPrefix.bytes() + sha256(hash)
        Base64.encodeToString(prefixed, Base64.DEFAULT)
      })
      putExtra("availableVersion", "3")
      putExtra("spJpki", "1")
    }
    try {
      pendingPromise = promise
      getCurrentActivity().startActivityForResult(intent, SigningRequest.USER_AUTHENTICATE.requestCode)
    } catch (e: Throwable) {
      rejectWithError(e)
    }
  }
}
