/*
 * Exposes NFC reader sessions to React Native: JS creates a session under its own id, may
 * subscribe to its connection events, and later closes it. Sessions live in the shared sessions
 * map from creation until close, and every call looks them up there by id. Reader events reach JS
 * through sendEvent on the device event emitter. Subclasses can override each open method and
 * share the map and an IO coroutine scope.
 */
package jp.co.sellafen.verify.rn.driver

import android.app.Activity
import android.nfc.NfcAdapter
import apdu.NfcReader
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

abstract class DriverModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

    protected val sessions = mutableMapOf<String, NfcReader>()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the other coroutines in the
     * scope.
     */
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * This is read anew on each access, and requireNotNull throws IllegalArgumentException when no
     * activity is current.
     */
    private val activity: Activity
        get() = requireNotNull(reactContext.currentActivity)

    open fun addListener(eventName: String) {
    }

    open fun removeListeners(count: Int) {
    }

    private fun sendEvent(eventName: String, params: WritableMap) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    open fun createNewReaderSession(sessionId: String, options: ReadableMap?, dataGroups: ReadableMap?, promise: Promise) {
        // Without options the reader gets its default settings; with options, only the timeout
        // entry is read.
        val session = if (options == null) {
            NfcReader(reactContext, activity)
        } else {
            NfcReader(reactContext, activity, DriverHelpers.parseTimeout(options))
        }

        // A session already stored under this id is closed as it is replaced.
        sessions.put(sessionId, session)?.close()
        promise.resolve(null)
    }

    open fun closeReaderSession(sessionId: String, promise: Promise) {
        val session = DriverHelpers.requireSession(sessions[sessionId], promise)
        if (session != null) {
            // Dropping the handler first stops events from reaching JS for a session that is being
            // torn down.
            session.onConnectionEvent = {}
            try {
                session.close()
                promise.resolve(null)
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
            } finally {
                // Removal runs in finally, so the id is freed even when close throws and the
                // promise is rejected.
                sessions.remove(sessionId)
            }
        }
    }

    open fun closeReaderSessionWithError(sessionId: String, errorMessage: String, promise: Promise) {
        closeReaderSession(sessionId, promise)
    }

    open fun enableReaderSessionOnEvent(sessionId: String, promise: Promise) {
        // An unknown id is ignored and the promise still resolves, unlike in closeReaderSession.
        val session = sessions[sessionId]
        if (session != null) {
            // Forwards each reader event to JS under the event's own name
            session.onConnectionEvent = { event ->
                sendEvent(event.name, Arguments.createMap().apply {
                    putString("sessionId", sessionId)
                })
            }
        }
        promise.resolve(null)
    }

    open fun getNFCStatus(promise: Promise) {
        val adapter = NfcAdapter.getDefaultAdapter(reactContext)
        // getDefaultAdapter returns null on devices without NFC hardware.
        val result = when (adapter) {
            null -> "NotSupported"
            else -> if (adapter.isEnabled) {
                "Enabled"
            } else {
                "Disabled"
            }
        }
        return promise.resolve(result)
    }

    open fun disableReaderMode() {
        val adapter = NfcAdapter.getDefaultAdapter(reactContext)
        // Does nothing when the device has no NFC adapter.
        adapter?.disableReaderMode(activity)
    }

    open fun setDialogMessage(sessionId: String, message: String, promise: Promise) {
        promise.resolve(null)
    }

}
