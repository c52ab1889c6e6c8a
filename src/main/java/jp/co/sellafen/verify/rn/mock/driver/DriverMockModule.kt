/*
 * Keeps native reader sessions in a map keyed by a session id that the caller chooses, and settles
 * each call through the promise it is given. JavaScript creates a session, can then attach event
 * forwarding, and later closes it, which removes the entry. Each call looks the session up by id
 * again. Reader events go out through the device event emitter, and NFC state is read from the
 * default adapter.
 */
package jp.co.sellafen.verify.rn.mock.driver

import android.app.Activity
import android.nfc.NfcAdapter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import vl.ReaderSession

abstract class DriverMockModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  protected val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  protected val sessions = mutableMapOf<String, ReaderSession>()

  /**
   * Throws IllegalArgumentException when no activity is current, so createNewReaderSession throws
   * before its promise is settled, and disableReaderMode throws as well.
   */
  private val activity: Activity
    get() = requireNotNull(reactContext.currentActivity)

  private fun sendEvent(eventName: String, value: WritableMap) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, value)
  }

  open fun addListener(eventName: String) {
  }

  open fun removeListeners(count: Int) {
  }

  open fun closeReaderSession(sessionId: String, promise: Promise) {
    sessions[sessionId]?.let {
      // Swapping in an empty listener first keeps events raised while closing from reaching
      // JavaScript.
      it.setEventListener { }
      try {
        it.close()
        promise.resolve(null)
      } catch (e: java.lang.Exception) {
        ErrorReporter.reject(e, promise)
      } finally {
        // The entry is dropped even when close throws, so a later call with the same id gets
        // SessionNotFoundException.
        sessions.remove(sessionId)
      }
    } ?: promise.reject("SessionNotFoundException", "Session not found.")
  }

  open fun closeReaderSessionWithError(
    sessionId: String,
    message: String,
    promise: Promise
  ) {
    closeReaderSession(sessionId, promise)
  }

  open fun createNewReaderSession(
    sessionId: String,
    config: ReadableMap?,
    localConfig: ReadableMap?,
    promise: Promise
  ) {
    val session =
      if (localConfig != null) {
        ReaderSession(reactContext, activity, SessionConfigFactory.createConfig(reactContext, localConfig))
      } else {
        ReaderSession(reactContext, activity)
      }
    // Any session already stored under this id is closed as it is replaced.
    this.sessions.put(sessionId, session)?.close()
    promise.resolve(null)
  }

  open fun disableReaderMode() {
    val nfcAdapter = NfcAdapter.getDefaultAdapter(reactContext)
    nfcAdapter?.disableReaderMode(activity)
  }

  open fun enableReaderSessionOnEvent(sessionId: String, promise: Promise) {
    // If no session has this id, nothing is attached, yet the promise still resolves. Each event
    // is emitted under its own name with a payload that holds only the sessionId, e.g. {sessionId:
    // "a1"}.
    sessions[sessionId]?.setEventListener { connectionEvent ->
      val eventName = connectionEvent.name
      val keyValue = Arguments.createMap()
      keyValue.putString("sessionId", sessionId)
      sendEvent(eventName, keyValue)
    }
    promise.resolve(null)
  }

  open fun getNFCStatus(promise: Promise) {
    val nfcAdapter = NfcAdapter.getDefaultAdapter(reactContext)
    when {
      (nfcAdapter == null) -> {
        promise.resolve("NotSupported")
      }
      (nfcAdapter.isEnabled) -> {
        promise.resolve("Enabled")
      }
      else -> {
        promise.resolve("Disabled")
      }
    }
  }

  open fun setDialogMessage(
    sessionId: String,
    message: String,
    promise: Promise
  ) {
    promise.resolve(null)
  }
}
