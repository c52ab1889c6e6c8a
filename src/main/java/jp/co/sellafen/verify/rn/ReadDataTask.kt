package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class ReadDataTask(
    private val reader: NfcReader,
    private val name: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * A new TokenClient wraps the reader for each read; nothing is cached between calls.
     */
    suspend fun runCoroutine() = TokenClient(reader).lookupHashed(name, data, digester)

}
