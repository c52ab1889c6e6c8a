package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class WriteDataTask(
    private val reader: NfcReader,
    private val name: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * Builds a new TokenClient over the reader on every call, so no client state outlives one
     * write.
     */
    suspend fun runCoroutine() = TokenClient(reader).storeHashed(name, data, digester)

}
