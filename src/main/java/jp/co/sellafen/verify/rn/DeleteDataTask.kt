package jp.co.sellafen.verify.rn

import apdu.NfcReader
import digest.Digester
import app.storage.TokenClient

internal class DeleteDataTask(
    private val reader: NfcReader,
    private val name: String,
    private val data: ByteArray,
    private val digester: Digester,
) {

    /**
     * The delete goes through a freshly built TokenClient, so no client state carries over.
     */
    suspend fun runCoroutine() = TokenClient(reader).removeHashed(name, data, digester)

}
