/*
 * Here data is already a digest; it goes with digester's identifier to TokenClient for digital
 * signature signing, and nothing is hashed on this path.
 */
package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class SignDigestWithDigitalSignatureTask(
    private val reader: NfcReader,
    private val password: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * A new TokenClient wraps the reader for each signing; nothing is cached between calls.
     */
    suspend fun runCoroutine() = TokenClient(reader).signDigestWithDigitalSignatureSecretKey(password, data, digester)

}
