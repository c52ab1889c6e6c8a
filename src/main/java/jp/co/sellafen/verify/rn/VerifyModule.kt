package jp.co.sellafen.verify.rn

import apdu.NfcReader
import com.facebook.react.bridge.ReadableMap
import app.crypto.ContentApi
import app.crypto.ReaderApi
import digest.Digester
import jp.co.sellafen.verify.rn.driver.parseDataGroups
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.storage.TokenClient

/**
 * Runs the token and verification operations against an NFC reader
 * on a background dispatcher.
 */
class VerifyModule {
    suspend fun authenticate(
        reader: NfcReader,
        id: String,
        password: String,
    ) {
        // The reader exchange runs on the IO dispatcher, so a caller on the main thread only
        // suspends. Any exception from the client is rethrown here to the caller.
        withContext(Dispatchers.IO) {
            // A new client is built for every call, and this class keeps no client or reader
            // between operations.
            TokenClient(reader).authenticate(id, password)
        }
    }

    suspend fun changePassword(
        reader: NfcReader,
        oldPassword: String,
        newPassword: String,
    ) {
        withContext(Dispatchers.IO) {
            TokenClient(reader).changePassword(oldPassword, newPassword)
        }
    }

    /**
     * With an expression body, the return type is inferred from the client call, so changing that
     * call changes this method's signature.
     */
    suspend fun signData(
        reader: NfcReader,
        id: String,
        password: String,
        data: String,
        options: ReadableMap,
    ) = withContext(Dispatchers.IO) {
        // The options map is parsed inside the IO block too, so a parse failure surfaces from this
        // call the same way a token error does.
        TokenClient(reader).signData(id, password, data, parseDataGroups(options))
    }

    suspend fun verifyData(
        reader: NfcReader,
        id: String,
        password: String,
        data: String,
    ) = withContext(Dispatchers.IO) {
        TokenClient(reader).verifyData(id, password, data)
    }

    suspend fun listCertificates(reader: NfcReader) = withContext(Dispatchers.IO) {
        TokenClient(reader).listCertificates()
    }

    suspend fun getTokenInfo(reader: NfcReader) = withContext(Dispatchers.IO) {
        TokenClient(reader).getTokenInfo()
    }

    /**
     * These verify methods share one signature but split by target. Public key, date of birth,
     * number, certificate and content use ReaderApi, while signature, digest and input support use
     * ContentApi.
     */
    suspend fun verifyPublicKey(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).verifyPublicKey(name, data, digester)
    }

    suspend fun verifySignature(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ContentApi(reader).verifySignature(name, data, digester)
    }

    suspend fun verifyDigest(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ContentApi(reader).verifyDigest(name, data, digester)
    }

    suspend fun verifyDateOfBirth(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).verifyDateOfBirth(name, data, digester)
    }

    suspend fun verifyMyNumber(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).verifyMyNumber(name, data, digester)
    }

    suspend fun verifyInputSupport(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ContentApi(reader).verifyInputSupport(name, data, digester)
    }

    suspend fun verifyCertificate(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).verifyCertificate(name, data, digester)
    }

    suspend fun verifyContent(
        reader: NfcReader,
        name: String,
        data: ByteArray,
        digester: Digester,
    ) = withContext(Dispatchers.IO) {
        ReaderApi(reader).verifyContent(name, data, digester)
    }
}
