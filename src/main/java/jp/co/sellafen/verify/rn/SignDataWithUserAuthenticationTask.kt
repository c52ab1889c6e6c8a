/*
 * Carries the reader, password, data and digester for one call to TokenClient's user
 * authentication data-signing path, where data is hashed first.
 */
package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class SignDataWithUserAuthenticationTask(
    private val reader: NfcReader,
    private val password: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * The signing goes through a freshly built TokenClient, so no client state carries over.
     */
    suspend fun runCoroutine() = TokenClient(reader).signDataWithUserAuthenticationSecretKey(password, data, digester)

}
