/*
 * Mirrors CardCommandSetA for a second application whose id differs only in its last byte.
 * startSession selects that application. The reads call readBinary with fixed arguments, and
 * sendSignature signs through signDigest with 0x13.
 */
package app.crypto

import lowlevel.LowLevelSession
import apdu.NfcReader
import card.secure.SecureFileAccess
import codec.CodecHelper

class CardCommandSetB(
    session: NfcReader
) : SecureFileAccess(session), LowLevelSession {
    
    companion object {
        private val applicationId = CodecHelper.bytesOf(0xD3, 0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x08)
    }

    suspend fun transmitPayload(payload: ByteArray) = signDigest(0x13, payload)

    override suspend fun startSession() {
        selectApplication(applicationId)
    }

    /**
     * VerifyChannel parses this decoded result as TLV right after startSession, so any change to
     * the decoding also changes that check.
     */
    override suspend fun readPublicInfo(): ByteArray {
        val raw = readBinary(5, 0x100)
        return CodecHelper.decode(raw)
    }

    /**
     * As in CardCommandSetA.sign, a null or non-ByteArray payload throws at the cast before
     * signing.
     */
    override suspend fun sendSignature(payload: Any?) = transmitPayload(payload as ByteArray)

    override suspend fun sendVerificationNumberA(password: String) {
        verifyPassword(0x15, password)
    }

    override suspend fun sendVerificationNumberB(password: String) {
        verifyPassword(0x14, password)
    }

    override suspend fun readResponse() = readBinary(4, 0x238)

    override suspend fun readMyNumber() = readBinary(1, 0x11)

    override suspend fun readPublicKey() = readBinary(7, 0x218)

    override suspend fun readContentSignature() = readBinary(3, 0x150)

    /**
     * 0x11 is the same reference that CardCommandSetA uses for the birth date password.
     */
    override suspend fun sendSupportPassword(password: String) {
        verifyPassword(0x11, password)
    }

    override suspend fun readPersonalInfo(): ByteArray {
        val raw = readBinary(2, 0x400)
        return CodecHelper.decode(raw)
    }
}
