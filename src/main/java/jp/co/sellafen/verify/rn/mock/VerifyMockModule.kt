/*
 * Registers the reader-session bridge with React Native under the name RNVerifyMock and exposes
 * each DriverMockModule operation to JavaScript. Every override only forwards to the superclass,
 * so all session state and promise handling live in DriverMockModule. This class supplies only the
 * module name and the @ReactMethod markers.
 */
package jp.co.sellafen.verify.rn.mock

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import jp.co.sellafen.verify.rn.mock.driver.DriverMockModule

class VerifyMockModule(reactContext: ReactApplicationContext) :
  DriverMockModule(reactContext) {

  override fun getName(): String = NAME

  @ReactMethod
  override fun addListener(eventName: String) {
  }

  @ReactMethod
  override fun removeListeners(count: Int) {
  }

  @ReactMethod
  override fun closeReaderSession(sessionId: String, promise: Promise) {
    super.closeReaderSession(sessionId, promise)
  }

  @ReactMethod
  override fun closeReaderSessionWithError(sessionId: String, message: String, promise: Promise) {
    super.closeReaderSessionWithError(sessionId, message, promise)
  }

  @ReactMethod
  override fun createNewReaderSession(
    sessionId: String,
    config: ReadableMap?,
    localConfig: ReadableMap?,
    promise: Promise
  ) {
    super.createNewReaderSession(sessionId, config, localConfig, promise)
  }

  @ReactMethod
  override fun disableReaderMode() {
    super.disableReaderMode()
  }

  @ReactMethod
  override fun enableReaderSessionOnEvent(sessionId: String, promise: Promise) {
    super.enableReaderSessionOnEvent(sessionId, promise)
  }

  @ReactMethod
  override fun getNFCStatus(promise: Promise) {
    super.getNFCStatus(promise)
  }

  @ReactMethod
  override fun setDialogMessage(sessionId: String, message: String, promise: Promise) {
    super.setDialogMessage(sessionId, message, promise)
  }

  companion object {
    /**
     * JavaScript looks the module up by this exact string.
     */
    const val NAME = "RNVerifyMock"
  }
}
