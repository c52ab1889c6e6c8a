/*
 * Holds one request's arguments and passes them unchanged to TokenClient's data-signing method,
 * which hashes data with digester before the card signs it.
 */
package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class SignDataWithDigitalSignatureTask(
    private val reader: NfcReader,
    private val password: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * Builds a new TokenClient over the reader on every call, so no client state outlives one
     * signing.
     */
    suspend fun runCoroutine() = TokenClient(reader).signDataWithDigitalSignatureSecretKey(password, data, digester)

}
