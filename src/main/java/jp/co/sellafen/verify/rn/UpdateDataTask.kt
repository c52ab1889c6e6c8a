package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class UpdateDataTask(
    private val reader: NfcReader,
    private val name: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * Each update gets its own TokenClient over the same reader; the task keeps no client.
     */
    suspend fun runCoroutine() = TokenClient(reader).lookupHashedWithTimestamp(name, data, digester)

}
