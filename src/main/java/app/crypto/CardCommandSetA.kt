package app.crypto

import access.LowLevelClient
import apdu.NfcReader
import card.secure.SecureFileAccess
import codec.CodecHelper

class CardCommandSetA(
    session: NfcReader
) : SecureFileAccess(session), LowLevelClient {
    
    companion object {
        /**
         * Written by startSession. These bytes match CardCommandSetB's except for the final byte.
         */
        private val commandBytes = CodecHelper.bytesOf(0xD3, 0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x02)
    }

    suspend fun transmitPayload(payload: ByteArray) = signDigest(0x1A, payload)

    override suspend fun startSession() {
        updateBinary(commandBytes)
    }

    override suspend fun readInfo() = readBinary(3, 0x140)

    /**
     * The payload is cast without a check, so anything other than a ByteArray throws
     * ClassCastException.
     */
    override suspend fun transmit(payload: Any?) = transmitPayload(payload as ByteArray)

    override suspend fun selectPrimary(name: String) {
        selectDedicated(0x12, name)
    }

    override suspend fun selectSecondary(name: String) {
        selectDedicated(0x13, name)
    }

    override suspend fun readExtra() = readBinary(4, 0x238)

    override suspend fun selectDefault(name: String) {
        selectDedicated(0x11, name)
    }

    /**
     * Only readFile and readRecord pass their bytes through CodecHelper.decode; the other reads
     * return raw bytes.
     */
    override suspend fun readFile(): ByteArray {
        val raw = readBinary(2, 5498)
        return CodecHelper.decode(raw)
    }

    override suspend fun readRecord(): ByteArray {
        val raw = readBinary(5, 1664)
        return CodecHelper.decode(raw)
    }

    override suspend fun readHeader() = readBinary(1, 0x223)
}
