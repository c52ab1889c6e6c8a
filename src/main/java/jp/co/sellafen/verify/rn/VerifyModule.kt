/*
 * Exposes smart-card operations to React Native JavaScript as promise-based methods: changing
 * passwords, reading retry counts, reading data sections, building consent and revocation
 * applications, and signing data or digests. Every operation method follows one path. It launches
 * a coroutine on the module's scope and looks up the reader by session id in the sessions map. It
 * then calls the matching method on one shared Verify instance and either resolves the promise
 * with a converted result or rejects it through ErrorReporter. A session must therefore be created
 * through createNewReaderSession before an operation method is called with its id. The session,
 * reader-mode, NFC status and listener methods only delegate to DriverModule.
 */
package jp.co.sellafen.verify.rn

import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import app.crypto.VerifiableDateOfBirthContent
import app.crypto.VerifiableInputSupportData
import app.crypto.VerifiableMyNumberContent
import app.crypto.VerifiablePersonalInfoContent
import converter.ResultConverter
import jp.co.sellafen.verify.rn.driver.DriverHelpers
import jp.co.sellafen.verify.rn.driver.DriverModule
import jp.co.sellafen.verify.rn.driver.ErrorReporter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import card.secure.ReadLimit
import app.storage.SigningResult

class VerifyModule(reactContext: ReactApplicationContext) : DriverModule(reactContext) {

    /**
     * One Verify instance serves every method and every session; each call passes the session's
     * reader to it explicitly.
     */
    private val verify = Verify()

    @ReactMethod
    override fun addListener(eventName: String) {
        super.addListener(eventName)
    }

    @ReactMethod
    fun changeDigitalSignaturePassword(
        sessionId: String,
        password: String,
        newPassword: String,
        promise: Promise
    ) {
        // The coroutine lets the bridge method return at once, so the promise is the only channel
        // for the outcome.
        scope.launch {
            // requireSession receives the possibly null map lookup together with the promise. When
            // it returns null, the coroutine ends here before Verify is called and without this
            // method resolving the promise.
            val reader = DriverHelpers.requireSession(sessions[sessionId], promise) ?: return@launch
            try {
                // The Verify call runs in the scope's own context, the same context the coroutine
                // was launched in.
                withContext(scope.coroutineContext) {
                    verify.changeDigitalSignaturePassword(reader, password, newPassword)
                }
            } catch (e: Exception) {
                // Any Exception from the Verify call becomes a rejection, and returning keeps the
                // success resolve below from also running on the same promise.
                ErrorReporter.reject(e, promise)
                return@launch
            }
            // Reached only when the call finished without throwing; a password change has no value
            // to return, so the promise resolves with null.
            promise.resolve(null)
        }
    }

    /**
     * Same flow as changeDigitalSignaturePassword, applied to the user-authentication password
     * through its own Verify method.
     */
    @ReactMethod
    fun changeUserAuthenticationPassword(
        sessionId: String,
        password: String,
        newPassword: String,
        promise: Promise
    ) {
        scope.launch {
            val reader = DriverHelpers.requireSession(sessions[sessionId], promise) ?: return@launch
            try {
                withContext(scope.coroutineContext) {
                    verify.changeUserAuthenticationPassword(reader, password, newPassword)
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(null)
        }
    }

    @ReactMethod
    override fun closeReaderSession(sessionId: String, promise: Promise) {
        super.closeReaderSession(sessionId, promise)
    }

    @ReactMethod
    override fun closeReaderSessionWithError(sessionId: String, message: String, promise: Promise) {
        super.closeReaderSessionWithError(sessionId, message, promise)
    }

    /**
     * The method name differs from the Verify method it calls, createConsentExecApplication, and
     * preferenceMap is handed on unchanged as a ReadableMap.
     */
    @ReactMethod
    fun createConsentApplication(
        sessionId: String,
        password: String,
        serviceID: String,
        serviceProviderID: String,
        preferenceMap: ReadableMap,
        promise: Promise
    ) {
        scope.launch {
            val reader = DriverHelpers.requireSession(sessions[sessionId], promise) ?: return@launch
            // Declared without a value so the try block can assign it; the compiler accepts the
            // later use because the catch branch always returns.
            val data: ByteArray
            try {
                data = withContext(scope.coroutineContext) {
                    verify.createConsentExecApplication(
                        reader,
                        password,
                        serviceID,
                        serviceProviderID,
                        preferenceMap
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            // The application bytes reach JavaScript as one Base64 string, and NO_WRAP leaves out
            // line breaks: a 100-byte result becomes a single 136-character string.
            promise.resolve(Base64.encodeToString(data, Base64.NO_WRAP))
        }
    }

    /**
     * The sessionId chosen here is the key that every operation method later uses to look up the
     * reader; options and extras may be null.
     */
    @ReactMethod
    override fun createNewReaderSession(
        sessionId: String,
        options: ReadableMap?,
        extras: ReadableMap?,
        promise: Promise
    ) {
        super.createNewReaderSession(sessionId, options, extras, promise)
    }

    /**
     * Same shape as createConsentApplication but without preferenceMap, and it calls
     * createConsentStopApplication; the bytes are again returned as Base64 without line breaks.
     */
    @ReactMethod
    fun createRevocationApplication(
        sessionId: String,
        password: String,
        serviceID: String,
        serviceProviderID: String,
        promise: Promise
    ) {
        scope.launch {
            val reader = DriverHelpers.requireSession(sessions[sessionId], promise) ?: return@launch
            val data: ByteArray
            try {
                data = withContext(scope.coroutineContext) {
                    verify.createConsentStopApplication(
                        reader,
                        password,
                        serviceID,
                        serviceProviderID
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(Base64.encodeToString(data, Base64.NO_WRAP))
        }
    }

    /**
     * This method takes no promise, so JavaScript gets no completion or failure signal from it.
     */
    @ReactMethod
    override fun disableReaderMode() {
        super.disableReaderMode()
    }

    @ReactMethod
    override fun enableReaderSessionOnEvent(sessionId: String, promise: Promise) {
        super.enableReaderSessionOnEvent(sessionId, promise)
    }

    /**
     * Resolves with ResultConverter.readLimit applied to the ReadLimit that Verify returns for the
     * digital-signature password.
     */
    @ReactMethod
    fun getDigitalSignaturePasswordRemainingRetries(sessionId: String, promise: Promise) {
        scope.launch {
            val reader = DriverHelpers.requireSession(sessions[sessionId], promise) ?: return@launch
            val result: ReadLimit
            try {
                result = withContext(scope.coroutineContext) {
                    verify.getDigitalSignaturePasswordRemainingRetries(reader)
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.readLimit(result))
        }
    }

    @ReactMethod
    override fun getNFCStatus(promise: Promise) {
        super.getNFCStatus(promise)
    }

    /**
     * Counterpart of getDigitalSignaturePasswordRemainingRetries for the user-authentication
     * password, converted through the same readLimit function.
     */
    @ReactMethod
    fun getUserAuthenticationPasswordRemainingRetries(sessionId: String, promise: Promise) {
        scope.launch {
            val reader = DriverHelpers.requireSession(sessions[sessionId], promise) ?: return@launch
            val result: ReadLimit
            try {
                result = withContext(scope.coroutineContext) {
                    verify.getUserAuthenticationPasswordRemainingRetries(reader)
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.readLimit(result))
        }
    }

    /**
     * prepareHashRequest handles b64Nonce and hashAlgorithm before Verify is called. A null from
     * it ends the coroutine, just as an unknown session does.
     */
    @ReactMethod
    fun readAllDataWithPassword(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            // session, decoded input bytes and parsed hash algorithm
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            // Uses the same declare-then-assign pattern; VerifiableInputSupportData is non-null
            // here, unlike the content reads further down.
            val data: VerifiableInputSupportData
            try {
                data = withContext(scope.coroutineContext) {
                    verify.readAllData(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            // ResultConverter.inputSupportData turns the result into the value handed to
            // JavaScript. The readMyNumber and readPersonalInfo variants that return
            // VerifiableInputSupportData resolve through the same converter.
            promise.resolve(ResultConverter.inputSupportData(data))
        }
    }

    /**
     * Unlike readAllDataWithPassword, the Verify call may return null. That nullable value goes to
     * ResultConverter.dateOfBirthContent as it is, with no separate null branch here.
     */
    @ReactMethod
    fun readDateOfBirthContentWithDateOfBirthPassword(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            val result: VerifiableDateOfBirthContent?
            try {
                result = withContext(scope.coroutineContext) {
                    verify.readDateOfBirthContent(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.dateOfBirthContent(result))
        }
    }

    /**
     * Takes the same arguments as readMyNumberWithVerificationNumberA but returns
     * VerifiableMyNumberContent? through myNumberContent, while that method returns
     * VerifiableInputSupportData through inputSupportData.
     */
    @ReactMethod
    fun readMyNumberContentWithVerificationNumberA(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            val result: VerifiableMyNumberContent?
            try {
                result = withContext(scope.coroutineContext) {
                    verify.readMyNumberContent(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.myNumberContent(result))
        }
    }

    /**
     * Resolves the same kind of value as readAllDataWithPassword, using the data from
     * verify.readMyNumber.
     */
    @ReactMethod
    fun readMyNumberWithPassword(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            val data: VerifiableInputSupportData
            try {
                data = withContext(scope.coroutineContext) {
                    // readMyNumberWithVerificationNumberA reads the same fields with verification
                    // number A instead of the input-support password.
                    verify.readMyNumber(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.inputSupportData(data))
        }
    }

    @ReactMethod
    fun readMyNumberWithVerificationNumberA(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            val data: VerifiableInputSupportData
            try {
                // The same fields as readMyNumberWithPassword, with verification number A as the
                // credential.
                data = withContext(scope.coroutineContext) {
                    verify.readMyNumberWithVerificationNumberA(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.inputSupportData(data))
        }
    }

    /**
     * Returns a possibly null VerifiablePersonalInfoContent, which is passed to
     * personalInfoContent unchanged. Both readPersonalInfo variants below return input-support
     * data instead.
     */
    @ReactMethod
    fun readPersonalInfoContentWithVerificationNumberB(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            // The nullable type matches what readPersonalInfoContent returns, so a null result
            // reaches the converter rather than being rejected.
            val result: VerifiablePersonalInfoContent?
            try {
                result = withContext(scope.coroutineContext) {
                    verify.readPersonalInfoContent(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.personalInfoContent(result))
        }
    }

    /**
     * Follows the same path as readMyNumberWithPassword, with verify.readPersonalInfo as the card
     * call.
     */
    @ReactMethod
    fun readPersonalInfoWithPassword(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            val data: VerifiableInputSupportData
            try {
                data = withContext(scope.coroutineContext) {
                    // readPersonalInfoWithVerificationNumberB reads the same fields with
                    // verification number B instead.
                    verify.readPersonalInfo(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.inputSupportData(data))
        }
    }

    /**
     * The request preparation and result conversion are identical to readPersonalInfoWithPassword;
     * only the Verify method differs.
     */
    @ReactMethod
    fun readPersonalInfoWithVerificationNumberB(
        sessionId: String,
        password: String,
        b64Nonce: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, nonce, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Nonce, hashAlgorithm, promise
            ) ?: return@launch
            val data: VerifiableInputSupportData
            try {
                data = withContext(scope.coroutineContext) {
                    verify.readPersonalInfoWithVerificationNumberB(
                        reader, password, nonce, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.inputSupportData(data))
        }
    }

    /**
     * count is passed unchanged to the parent.
     */
    @ReactMethod
    override fun removeListeners(count: Int) {
        super.removeListeners(count)
    }

    @ReactMethod
    override fun setDialogMessage(sessionId: String, message: String, promise: Promise) {
        super.setDialogMessage(sessionId, message, promise)
    }

    /**
     * Here prepareHashRequest decodes b64Data instead of a nonce, so input holds the decoded
     * message bytes and digester the parsed hashAlgorithm.
     */
    @ReactMethod
    fun signDataWithDigitalSignatureSecretKey(
        sessionId: String,
        password: String,
        b64Data: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, input, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Data, hashAlgorithm, promise
            ) ?: return@launch
            // The result type is nullable and goes to ResultConverter.signingResult without a null
            // check here.
            val result: SigningResult?
            try {
                result = withContext(scope.coroutineContext) {
                    verify.signDataWithDigitalSignatureSecretKey(
                        reader, password, input, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            // Resolution happens only after the try block completes, so a failed signing call
            // rejects the promise and never resolves it.
            promise.resolve(ResultConverter.signingResult(result))
        }
    }

    /**
     * Same as signDataWithDigitalSignatureSecretKey except that it calls the user-authentication
     * key method on Verify.
     */
    @ReactMethod
    fun signDataWithUserAuthenticationSecretKey(
        sessionId: String,
        password: String,
        b64Data: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, input, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Data, hashAlgorithm, promise
            ) ?: return@launch
            val result: SigningResult?
            try {
                result = withContext(scope.coroutineContext) {
                    verify.signDataWithUserAuthenticationSecretKey(
                        reader, password, input, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.signingResult(result))
        }
    }

    /**
     * The same helper decodes b64Digest, so input holds an already computed digest. hashAlgorithm
     * is still parsed and passed to Verify alongside it.
     */
    @ReactMethod
    fun signDigestWithDigitalSignatureSecretKey(
        sessionId: String,
        password: String,
        b64Digest: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            // The destructured names match the data-signing methods, although input here is digest
            // bytes rather than a message.
            val (reader, input, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Digest, hashAlgorithm, promise
            ) ?: return@launch
            val result: SigningResult?
            try {
                result = withContext(scope.coroutineContext) {
                    verify.signDigestWithDigitalSignatureSecretKey(
                        reader, password, input, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.signingResult(result))
        }
    }

    /**
     * Digest counterpart of signDataWithUserAuthenticationSecretKey, signing through the
     * user-authentication key.
     */
    @ReactMethod
    fun signDigestWithUserAuthenticationSecretKey(
        sessionId: String,
        password: String,
        b64Digest: String,
        hashAlgorithm: String,
        promise: Promise
    ) {
        scope.launch {
            val (reader, input, digester) = DriverHelpers.prepareHashRequest(
                sessions[sessionId], b64Digest, hashAlgorithm, promise
            ) ?: return@launch
            val result: SigningResult?
            try {
                result = withContext(scope.coroutineContext) {
                    verify.signDigestWithUserAuthenticationSecretKey(
                        reader, password, input, digester
                    )
                }
            } catch (e: Exception) {
                ErrorReporter.reject(e, promise)
                return@launch
            }
            promise.resolve(ResultConverter.signingResult(result))
        }
    }

    /**
     * React Native registers the module under this string, so JavaScript reaches these methods as
     * NativeModules.RNVerify. Changing it breaks every JavaScript caller.
     */
    override fun getName(): String {
        return "RNVerify"
    }
}
