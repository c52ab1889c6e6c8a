/*
 * Maps LowLevelStorage onto SecureFileAccess for one card application. startSession selects the
 * application by applicationId. Every other call passes a fixed one-byte identifier to a shared
 * helper: 0x1B, 0x1A and 0x01 on the digital signature side, and 0x18, 0x17 and 0x0A on the user
 * authentication side. Each retry read uses the same identifier as its verify call.
 */
package app.crypto

import apdu.NfcReader
import card.secure.SecureFileAccess
import codec.CodecHelper
import lowlevel.LowLevelStorage

/**
 * The signature and user-authentication application: the digital signature password (EF 0x1B) and
 * the user authentication PIN (EF 0x18), each key's certificate, and signing with either key.
 */
class CardCommandSetC(
    session: NfcReader
) : SecureFileAccess(session), LowLevelStorage {

    companion object {
        /**
         * Passed unchanged to selectApplication each time startSession runs.
         */
        private val applicationId = CodecHelper.bytesOf(0xD3, 0x92, 0xF0, 0x00, 0x26, 0x01, 0x00, 0x00, 0x00, 0x01)
    }

    override suspend fun startSession() {
        selectApplication(applicationId)
    }

    override suspend fun verifyDigitalSignaturePassword(password: String) {
        verifyPassword(0x1B, password)
    }

    override suspend fun changeDigitalSignaturePassword(newPassword: String) {
        changePassword(0x1B, newPassword)
    }

    override suspend fun verifyUserAuthenticationPassword(password: String) {
        verifyPassword(0x18, password)
    }

    override suspend fun changeUserAuthenticationPassword(newPassword: String) {
        changePassword(0x18, newPassword)
    }

    override suspend fun readDigitalSignatureCertificate() = readCertificate(0x01)

    override suspend fun readUserAuthenticationCertificate() = readCertificate(0x0A)

    override suspend fun signWithDigitalSignatureKey(payload: ByteArray) = signDigest(0x1A, payload)

    override suspend fun signWithUserAuthenticationKey(payload: ByteArray) = signDigest(0x17, payload)

    override suspend fun getDigitalSignaturePasswordRemainingRetries() = readLimit(0x1B)

    override suspend fun getUserAuthenticationPasswordRemainingRetries() = readLimit(0x18)

    /**
     * The certificate's length comes from its DER header: 30 82 05 10 gives 4 + 0x510 bytes.
     */
    private suspend fun readCertificate(efid: Byte): ByteArray {
        // Four bytes are enough for the tag, the first length byte and up to two long-form length
        // bytes.
        val header = readBinary(efid, 4)
        val first = header[1].toInt() and 0xFF
        // A first byte under 0x80 is the length itself: 30 45 gives count 0 and a second read of 2
        // + 0x45 bytes.
        val count = if (first < 0x80) 0 else first and 0x7F
        val length = if (count == 0) first else
            header.copyOfRange(2, 2 + count).fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }
        // The second read returns the whole object from its start, header included.
        return readBinary(efid, 2 + count + length)
    }
}
