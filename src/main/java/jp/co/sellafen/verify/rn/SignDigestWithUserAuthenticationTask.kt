/*
 * Passes a precomputed digest, held in data, to TokenClient's user authentication digest-signing
 * method, with digester naming its algorithm.
 */
package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class SignDigestWithUserAuthenticationTask(
    private val reader: NfcReader,
    private val password: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * Each signing gets its own TokenClient over the same reader; the task keeps no client.
     */
    suspend fun runCoroutine() = TokenClient(reader).signDigestWithUserAuthenticationSecretKey(password, data, digester)

}
