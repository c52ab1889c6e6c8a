/*
 * Builds APDU commands for a smart card's elementary files and sends them through an NfcReader,
 * for subclasses to call through protected suspend methods. Each EFID-based operation first checks
 * the EFID, and most address the file by a short file identifier derived from it. Replies are
 * classified by ResultCode, and a StatusBase code raises ApduStatusException. readBinary tries one
 * extended-length read, then falls back to selecting the file and reading it in chunks.
 * selectApplication is the only method that connects the session.
 */
package card.secure

import apdu.ApduCommand
import apdu.ApduStatusException
import apdu.NfcReader
import apdu.ResponseApdu
import apdu.ResultCode
import apdu.ResultCode.RetryError
import apdu.ResultCode.StatusBase

abstract class SecureFileAccess(
    private val session: NfcReader
)
{
    /**
     * Accepts only EFIDs whose value is below 0b11111 (31).
     */
    private fun checkEfid(efid: Byte) {
        require(efid < 0b11111) {
            "EFID must be less than 0b00011111"
        }
    }
    /**
     * Any status that ResultCode classifies as StatusBase becomes an ApduStatusException, and
     * other codes return normally.
     */
    private fun checkResponse(res: ResponseApdu) {
        val code = ResultCode.matches(
            res.sw1,
            res.sw2
        )
        if (code is StatusBase) {
            throw ApduStatusException(code)
        }
    }

    /**
     * Keeps the low five bits and sets bit 7, so EFID 0x05 becomes 0x85.
     */
    private fun toShortFileId(efid: Byte): Byte =
        ((efid.toInt() and 0x1F) or 0x80).toByte()

    /**
     * Selects by file ID with P1 0x02 and P2 0x0c, sending 0x00 followed by the EFID as data.
     */
    private suspend fun selectFile(efid: Byte) {
        checkEfid(efid)
        val command = ApduCommand.select(
            0x02,
            0x0c,
            byteArrayOf(0x00, efid)
        )
        val res = session.transceive(command)
        checkResponse(res)
    }
    protected suspend fun changePassword(efid: Byte, newPassword: String) {
        checkEfid(efid)
        val bPassword = newPassword.encodeToByteArray()
        // The range counts UTF-8 bytes, so a multibyte character uses more than one of the 4 to
        // 16.
        require(bPassword.size in 4..16) {
            "Length must be between 4 and 16"
        }
        val command = ApduCommand.changeReferenceData(
            toShortFileId(efid),
            bPassword
        )
        checkResponse(session.transceive(command))
    }


    protected suspend fun readLimit(efid: Byte): ReadLimit {
        checkEfid(efid)
        val sfid = toShortFileId(efid)
        val command = ApduCommand.checkVerifyStatus(sfid)
        val res = session.transceive(command)
        val code = ResultCode.matches(
            res.sw1, res.sw2
        )
        // Only the two retry statuses give a result, and any other code throws.
        return when (code) {
            RetryError.RetryUnlimited -> ReadLimit.Unlimited
            is RetryError.RetryLimited -> ReadLimit.Limited(code.remainingRetries)
            else -> throw ApduStatusException(code)
        }
    }

    protected suspend fun readBinary(efid: Byte, length: Int): ByteArray {
        checkEfid(efid)
        require(length in 1..65536) {
            "Length must be between 1 and 65536"
        }

        // Try a single extended-length read first
        val isExtLengthSupported = session.isExtendedLengthSupported
        if (isExtLengthSupported) {
            val sfid = toShortFileId(efid)
            ApduCommand.readBinary(
                sfid,
                0,
                length
            ).let { command ->
                session.transceive(command).apply {
                    // A reply of any other length skips the status check and falls through to the
                    // chunked read below.
                    if (data.size == length) {
                        checkResponse(this)
                        return data
                    }
                }
            }
        }
        // Otherwise select the file and read it in chunks of up to 256 bytes, at offsets P1 and P2
        // can address
        require(length <= 0x8000) {
            "Length must be between 1 and 32768 without extended length"
        }
        selectFile(efid)



        var ret: ByteArray = byteArrayOf()
        do {
            // The offset read so far is split into P1 (low seven bits of the high byte) and P2, so
            // after 0x100 bytes P1 is 0x01 and P2 is 0x00.
            val offsetH = ((ret.size shr 8) and 0x7f).toByte()
            val offsetL = ret.size.toByte()

            // Asks for 0x100 bytes until less than that remains, so length 0x150 reads 0x100 and
            // then 0x50.
            val leAmount = if (ret.size + 0x100 < length) 0x100
            else length - ret.size
            val command = ApduCommand.readBinary(
                offsetH, offsetL, leAmount
            )
            val response = session.transceive(command)
            checkResponse(response)
            ret += response.data
        } while (ret.size < length)
        return ret
    }

    protected suspend fun selectApplication(aid: ByteArray) {
        // Connects the session before selecting the application by AID with P1 0x04.
        session.connect()

        val command = ApduCommand.select(
            0x04, 0x0c,
            aid
        )
        checkResponse(
            session.transceive(command)
        )

    }

    protected suspend fun signDigest(efid: Byte, digest: ByteArray): ByteArray {
        checkEfid(efid)
        require(digest.size in 0..245) {
            "Sign target digest length must be between 0 and 245"
        }

        // Sends the digest unchanged to the key's short file ID and returns the reply data after
        // the status check.
        val res = ApduCommand.performSecurityOperation(
            toShortFileId(efid),
            digest
        ).let {
            session.transceive(it)
        }.apply {
            checkResponse(this)
        }.data
        return res
    }

    protected suspend fun verifyPassword(efid: Byte, password: String) {
        checkEfid(efid)
        // Unlike changePassword, no length check is made on the encoded password.
        val command = ApduCommand.verify(
            toShortFileId(efid),
            password.encodeToByteArray()
        )

        checkResponse(
            session.transceive(command)
        )
    }

}
