/*
 * Maps one card application's calls onto SecureFileAccess commands. select picks the application
 * by its fixed id. The reads call readBinary and the password checks call verifyPassword, each
 * with fixed numbers. sign passes the payload to signDigest with reference 0x1A.
 */
package app.crypto

import lowlevel.LowLevelClient
import apdu.NfcReader
import card.secure.SecureFileAccess
import codec.CodecHelper

class CardCommandSetA(
    session: NfcReader
) : SecureFileAccess(session), LowLevelClient {
    
    companion object {
        /**
         * Written by select. These bytes match CardCommandSetB's except for the final byte.
         */
        private val applicationId = CodecHelper.bytesOf(0xD3, 0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x02)
    }

    suspend fun transmitPayload(payload: ByteArray) = signDigest(0x1A, payload)

    override suspend fun select() {
        selectApplication(applicationId)
    }

    override suspend fun readCertificate() = readBinary(3, 0x140)

    /**
     * The cast throws on a null or non-ByteArray payload, so nothing reaches signDigest in that
     * case.
     */
    override suspend fun sign(payload: Any?) = transmitPayload(payload as ByteArray)

    override suspend fun verifyVerificationNumberA(password: String) {
        // CardCommandSetB uses 0x13 for signing and 0x15 and 0x14 for its verification numbers, so
        // these references are not shared between the two classes.
        verifyPassword(0x12, password)
    }

    override suspend fun verifyVerificationNumberB(password: String) {
        verifyPassword(0x13, password)
    }

    /**
     * These are the same readBinary arguments as CardCommandSetB.readResponse; 0x238 is 568.
     */
    override suspend fun readBirthDateKey() = readBinary(4, 0x238)

    override suspend fun verifyBirthDatePassword(password: String) {
        verifyPassword(0x11, password)
    }

    /**
     * Only readVerificationKeyA and readVerificationKeyB pass their bytes through
     * CodecHelper.decode; the other reads return raw bytes.
     */
    override suspend fun readVerificationKeyA(): ByteArray {
        // 5498 is 0x157A and 1664 below is 0x680; only these two lengths are written in decimal.
        val raw = readBinary(2, 5498)
        return CodecHelper.decode(raw)
    }

    override suspend fun readVerificationKeyB(): ByteArray {
        val raw = readBinary(5, 1664)
        return CodecHelper.decode(raw)
    }

    override suspend fun receive() = readBinary(1, 0x223)
}
