/*
 * Wraps each card operation in withContext(Dispatchers.IO) and builds a fresh TokenClient,
 * ReaderApi, ContentApi or signing task per call. BaseTokenClient types some results as Any?; this
 * class casts them to the ByteArray or ReadLimit that DefaultKeyTranslator and LowLevelStorage
 * actually produce. Those casts give the suspend functions their concrete return types.
 */
package jp.co.sellafen.verify.rn

import apdu.NfcReader
import card.secure.ReadLimit
import com.facebook.react.bridge.ReadableMap
import app.crypto.ContentApi
import app.crypto.ReaderApi
import digest.Digester
import jp.co.sellafen.verify.rn.driver.DriverHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.storage.TokenClient

/**
 * Runs the token and verification operations against an NFC reader
 * on a background dispatcher.
 */
class Verify {
    suspend fun changeDigitalSignaturePassword(
        reader: NfcReader,
        password: String,
        newPassword: String,
    ) {
        // The reader exchange runs on the IO dispatcher, so a caller on the main thread only
        // suspends. Any exception from the client is rethrown here to the caller.
        withContext(Dispatchers.IO) {
            // A new client is built for every call, and this class keeps no client or reader
            // between operations.
            TokenClient(reader).changeDigitalSignaturePassword(password, newPassword)
        }
    }

    suspend fun changeUserAuthenticationPassword(
        reader: NfcReader,
        password: String,
        newPassword: String,
    ) {
        // Same dispatch and fresh-client pattern as changeDigitalSignaturePassword, applied to the
        // user authentication password.
        withContext(Dispatchers.IO) {
            TokenClient(reader).changeUserAuthenticationPassword(password, newPassword)
        }
    }

    /**
     * With an expression body, the return type is inferred from the client call, so changing that
     * call changes this method's signature.
     */
    suspend fun createConsentExecApplication(
        reader: NfcReader,
        password: String,
        serviceID: String,
        serviceProviderID: String,
        preferenceMap: ReadableMap,
    ) = withContext(Dispatchers.IO) {
        // The preference map is parsed inside the IO block too, so a parse failure surfaces from
        // this call the same way a token error does.
        TokenClient(reader).createConsentApplication(
            password, serviceID, serviceProviderID, DriverHelpers.parseDataGroups(preferenceMap)
        ) as ByteArray
    }

    suspend fun createConsentStopApplication(
        reader: NfcReader,
        password: String,
        serviceID: String,
        serviceProviderID: String,
    ) = withContext(Dispatchers.IO) {
        // The cast holds because DefaultKeyTranslator returns the signed ByteArray unchanged. A
        // translator returning another type would make it throw ClassCastException.
        TokenClient(reader).createRevocationApplication(password, serviceID, serviceProviderID) as ByteArray
    }

    suspend fun getDigitalSignaturePasswordRemainingRetries(reader: NfcReader) = withContext(Dispatchers.IO) {
        // The client hands back LowLevelStorage's ReadLimit typed as Any?, so this cast only
        // restores its type.
        TokenClient(reader).getDigitalSignaturePasswordRemainingRetries() as ReadLimit
    }

    suspend fun getUserAuthenticationPasswordRemainingRetries(reader: NfcReader) = withContext(Dispatchers.IO) {
        // Same as the digital signature variant, reading the user authentication retry state.
        TokenClient(reader).getUserAuthenticationPasswordRemainingRetries() as ReadLimit
    }

    /**
     * These read methods share one signature but split by target. The input-support reads use
     * ReaderApi, while the three content reads use ContentApi.
     */
    suspend fun readAllData(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        // Like TokenClient, ReaderApi is built fresh on each call, and name, data and digester
        // pass to it as given.
        ReaderApi(reader).readAllData(name, data, digester)
    }

    suspend fun readMyNumber(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).readMyNumber(name, data, digester)
    }

    suspend fun readPersonalInfo(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).readPersonalInfo(name, data, digester)
    }

    suspend fun readPersonalInfoWithVerificationNumberB(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).readPersonalInfoWithVerificationNumberB(name, data, digester)
    }

    suspend fun readMyNumberWithVerificationNumberA(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).readMyNumberWithVerificationNumberA(name, data, digester)
    }

    suspend fun readDateOfBirthContent(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        // The content reads go to ContentApi, which is likewise built fresh on every call.
        ContentApi(reader).readDateOfBirthContent(name, data, digester)
    }

    suspend fun readMyNumberContent(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ContentApi(reader).readMyNumberContent(name, data, digester)
    }

    suspend fun readPersonalInfoContent(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ContentApi(reader).readPersonalInfoContent(name, data, digester)
    }

    /**
     * The four signing methods each run one task, which builds its own TokenClient.
     */
    suspend fun signDataWithDigitalSignatureSecretKey(
        reader: NfcReader,
        password: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        // The task builds its TokenClient inside this IO block, so hashing and all card exchanges
        // run off the caller's thread.
        SignDataWithDigitalSignatureTask(reader, password, data, digester).runCoroutine()
    }

    suspend fun signDataWithUserAuthenticationSecretKey(
        reader: NfcReader,
        password: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        // Same as the digital signature data path, but the task verifies and signs with the user
        // authentication password and key.
        SignDataWithUserAuthenticationTask(reader, password, data, digester).runCoroutine()
    }

    suspend fun signDigestWithDigitalSignatureSecretKey(
        reader: NfcReader,
        password: String,
        digest: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        // The caller's ByteArray is already a digest and is handed to the task under its data
        // parameter.
        SignDigestWithDigitalSignatureTask(reader, password, digest, digester).runCoroutine()
    }

    suspend fun signDigestWithUserAuthenticationSecretKey(
        reader: NfcReader,
        password: String,
        digest: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        // As above, the digest goes in as data, and the user authentication key signs it.
        SignDigestWithUserAuthenticationTask(reader, password, digest, digester).runCoroutine()
    }
}
