package app.crypto

import apdu.NfcReader
import card.secure.SecureFileAccess
import codec.CodecHelper
import lowlevel.LowLevelStorage

/**
 * The signature and user-authentication application: put and delete verify and change the
 * signature password, erase and discard the user authentication PIN; fetch and write read the
 * signature certificate and sign with its key, fetchRaw and writeRaw the authentication ones.
 */
class CardCommandSetC(
    session: NfcReader
) : SecureFileAccess(session), LowLevelStorage {

    companion object {
        private val commandBytes = CodecHelper.bytesOf(0xD3, 0x92, 0xF0, 0x00, 0x26, 0x01, 0x00, 0x00, 0x00, 0x01)
    }

    override suspend fun startSession() {
        updateBinary(commandBytes)
    }

    override suspend fun put(password: String) {
        selectDedicated(0x1B, password)
    }

    override suspend fun delete(newPassword: String) {
        selectByName(0x1B, newPassword)
    }

    override suspend fun erase(password: String) {
        selectDedicated(0x18, password)
    }

    override suspend fun discard(newPassword: String) {
        selectByName(0x18, newPassword)
    }

    override suspend fun fetch() = readCertificate(0x01)

    override suspend fun fetchRaw() = readCertificate(0x0A)

    override suspend fun write(payload: ByteArray) = signDigest(0x1A, payload)

    override suspend fun writeRaw(payload: ByteArray) = signDigest(0x17, payload)

    override suspend fun purgeAll() = readLimit(0x1B)

    override suspend fun purgeExpired() = readLimit(0x18)

    /**
     * The certificate's length comes from its DER header: 30 82 05 10 gives 4 + 0x510 bytes.
     */
    private suspend fun readCertificate(efid: Byte): ByteArray {
        val header = readBinary(efid, 4)
        val first = header[1].toInt() and 0xFF
        val count = if (first < 0x80) 0 else first and 0x7F
        val length = if (count == 0) first else
            header.copyOfRange(2, 2 + count).fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }
        return readBinary(efid, 2 + count + length)
    }
}
