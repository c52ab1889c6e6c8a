/*
 * Drives the card command sets against a SimulatedCard placed on Robolectric's NFC adapter, using
 * the files, PINs and keys from Cards. It checks reads, PIN counting, signatures and reader
 * errors. The helpers status and readerError run a suspend block, demand the matching exception
 * and return its status or code, so results compare directly. The remaining tests cover APDU
 * building, status-word mapping, password rules, TLV parsing and DigestInfo encoding.
 */
package jp.co.sellafen

import android.nfc.NfcAdapter
import apdu.ApduCommand
import apdu.ApduStatusException
import apdu.NfcReader
import apdu.ReaderSessionException
import apdu.ReaderSessionException.ErrorCode
import apdu.ResultCode
import app.crypto.CardCommandSetA
import app.crypto.CardCommandSetB
import app.crypto.CardCommandSetC
import app.crypto.PasswordValidator
import card.secure.InvalidArgumentException
import card.secure.ReadLimit
import cardsim.SimulatedCard
import codec.CodecHelper
import codec.CodecHelper.bytesOf
import digest.Digester
import encoding.DigestInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import tlv.TlvReader

@RunWith(RobolectricTestRunner::class)
class CardTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val data = "nonce".toByteArray()
    /**
     * DER DigestInfo holding the SHA-256 of data. The card signs these bytes as given, and the
     * signature verifies as SHA256withRSA over data only if the encoding matches the standard one.
     */
    private val digestInfo = DigestInfo(Digester.SHA256.algorithmId(), Digester.SHA256.hash(data)).encoded

    /**
     * runBlocking lets suspend card calls run inside assertThrows; the test fails unless
     * ApduStatusException is thrown.
     */
    private fun status(block: suspend () -> Unit) =
        assertThrows(ApduStatusException::class.java) { runBlocking { block() } }.status

    private fun readerError(block: suspend () -> Unit) =
        assertThrows(ReaderSessionException::class.java) { runBlocking { block() } }.code

    @Test
    fun commandSetAVerifiesReadsAndSigns() = runBlocking {
        // Runs the same flow on a card with and without extended length support; every read must
        // come out the same either way.
        for (extended in listOf(true, false)) {
            val set = CardCommandSetA(Cards.reader(activity, Cards.card(extended)))
            set.select()
            // File 1 comes back whole, padding included: 516 TLV bytes plus 31 bytes of 0xFF up to
            // 0x223.
            assertArrayEquals(Cards.filesA[1], set.receive() as ByteArray)
            set.verifyVerificationNumberA(Cards.NUMBER_A)
            set.verifyVerificationNumberB(Cards.NUMBER_B)
            set.verifyBirthDatePassword(Cards.BIRTH_DATE)
            assertArrayEquals(Cards.filesA[3], set.readCertificate())
            assertArrayEquals(Cards.filesA[4], set.readBirthDateKey())
            // The read stops at the TLV end. File 2 holds 2 tag, 3 length and 5000 value bytes,
            // 5005 in all, padded to 5498, and only the first 5005 come back.
            assertArrayEquals(Cards.filesA[2]!!.copyOf(5005), set.readVerificationKeyA())
            // Likewise 1 + 3 + 1500 = 1504 bytes of file 5, without its padding up to 1664.
            assertArrayEquals(Cards.filesA[5]!!.copyOf(1504), set.readVerificationKeyB())
            // The signature must verify with keyA's public key, the key Cards stores as 0x1A in
            // application A.
            assertTrue(Cards.verifies(Cards.keyA.public, "SHA256withRSA", data, set.sign(digestInfo)))
        }
    }

    @Test
    fun commandSetBVerifiesReadsAndSigns() = runBlocking {
        for (extended in listOf(true, false)) {
            val set = CardCommandSetB(Cards.reader(activity, Cards.card(extended)))
            set.startSession()
            // File 5 is a six-byte TLV (two tag bytes, one length byte, three value bytes) padded
            // to 0x100; only the six come back.
            assertArrayEquals(Cards.filesB[5]!!.copyOf(6), set.readPublicInfo())
            set.sendVerificationNumberA(Cards.NUMBER_A)
            set.sendVerificationNumberB(Cards.NUMBER_B)
            set.sendSupportPassword(Cards.SUPPORT)
            assertArrayEquals(Cards.filesB[1], set.readMyNumber())
            // 2 + 3 + 700 = 705 bytes of the 0x400-byte file 2.
            assertArrayEquals(Cards.filesB[2]!!.copyOf(705), set.readPersonalInfo())
            assertArrayEquals(Cards.filesB[3], set.readContentSignature())
            assertArrayEquals(Cards.filesB[4], set.readResponse())
            assertArrayEquals(Cards.filesB[7], set.readPublicKey())
            assertTrue(Cards.verifies(Cards.keyB.public, "SHA256withRSA", data, set.sendSignature(digestInfo)))
        }
    }

    @Test
    fun commandSetCChangesPasswordsSignsAndCountsRetries() = runBlocking {
        val set = CardCommandSetC(Cards.reader(activity, Cards.card(extendedLength = false)))
        set.startSession()
        // The signing PIN was set up with limit 5, and a fresh card reports all five tries left.
        assertEquals(ReadLimit.Limited(5), set.getDigitalSignaturePasswordRemainingRetries())
        // File 1 of application C is bound to PIN 0x1B, so reading it before verification is
        // refused.
        assertEquals(ResultCode.CommandStatus.SecurityStatusNotSatisfied, status { set.readDigitalSignatureCertificate() })
        set.verifyDigitalSignaturePassword(Cards.SIGNING)
        assertArrayEquals(Cards.signCertificate, set.readDigitalSignatureCertificate())
        assertTrue(Cards.verifies(Cards.signKey.public, "SHA256withRSA", data, set.signWithDigitalSignatureKey(digestInfo)))
        set.changeDigitalSignaturePassword("NEWPASS9")
        // After the change, the old password counts as a wrong try. RetryLimited(0xC4) matches the
        // four tries left that the next line reads back.
        assertEquals(ResultCode.RetryError.RetryLimited(0xC4.toByte()), status { set.verifyDigitalSignaturePassword(Cards.SIGNING) })
        assertEquals(ReadLimit.Limited(4), set.getDigitalSignaturePasswordRemainingRetries())
        set.verifyDigitalSignaturePassword("NEWPASS9")

        set.verifyUserAuthenticationPassword(Cards.AUTH)
        assertArrayEquals(Cards.authCertificate, set.readUserAuthenticationCertificate())
        assertTrue(Cards.verifies(Cards.authKey.public, "SHA256withRSA", data, set.signWithUserAuthenticationKey(digestInfo)))
        set.changeUserAuthenticationPassword("9999")
        set.verifyUserAuthenticationPassword("9999")
        // The authentication PIN has no limit in Cards and shows 3 tries after a correct verify,
        // the same count the birth date PIN starts from.
        assertEquals(ReadLimit.Limited(3), set.getUserAuthenticationPasswordRemainingRetries())
    }

    @Test
    fun wrongPasswordsCountDownThenLock() = runBlocking {
        // The birth date PIN 0x11 has no explicit limit, so it starts at three tries.
        val set = CardCommandSetA(Cards.reader(activity))
        set.select()
        // The first wrong try leaves 2, the next 1, and the third 0.
        val first = status { set.verifyBirthDatePassword("000000") } as ResultCode.RetryError.RetryLimited
        assertEquals(2, first.remainingRetries)
        status { set.verifyBirthDatePassword("000000") }
        assertEquals(0, (status { set.verifyBirthDatePassword("000000") } as ResultCode.RetryError.RetryLimited).remainingRetries)
        // At zero tries left, even the correct birth date is refused as locked.
        assertEquals(ResultCode.CommandStatus.AuthCodeLocked, status { set.verifyBirthDatePassword(Cards.BIRTH_DATE) })
        // Cards lists PIN 0x11 with key 0x1A, and signing is refused once that PIN locks.
        assertEquals(ResultCode.CommandStatus.SecurityStatusNotSatisfied, status { set.sign(digestInfo) })
    }

    @Test
    fun readerRaisesItsSessionErrors() {
        // With NFC turned off, connect must fail with NFCAdapterDisabled.
        Cards.enableNfc(activity, enabled = false)
        assertEquals(ErrorCode.NFCAdapterDisabled, readerError { NfcReader(activity, activity).connect() })
        // NFC is back on and a card is placed, but nothing has connected yet, so a raw transceive
        // reports NotInitialized.
        val reader = Cards.reader(activity)
        assertEquals(ErrorCode.NotInitialized, readerError { reader.transceive(bytesOf(0, 0xA4, 4, 0)) })
        // select opens a session on the placed card; removing the card afterwards makes the next
        // exchange report TagLost.
        runBlocking { CardCommandSetA(reader).select() }
        SimulatedCard.place(null)
        assertEquals(ErrorCode.TagLost, readerError { reader.transceive(bytesOf(0, 0xA4, 4, 0)) })
        // With NFC hardware marked absent, connect must fail with NFCAdapterInitializationFailed.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        assertEquals(ErrorCode.NFCAdapterInitializationFailed, readerError { NfcReader(activity, activity).connect() })
    }

    @Test
    fun readerResumesOnceAcrossFailedAndRepeatedTaps() = runBlocking {
        val reader = Cards.reader(activity, card = null)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        // Dispatchers.Unconfined runs connect on this thread until it suspends, so it is already
        // waiting when the tag arrives. runCatching keeps its failure for the assertion below.
        val first = CoroutineScope(Dispatchers.Unconfined).async { runCatching { reader.connect() } }
        adapter.dispatchTagDiscovered(SimulatedCard.tag())
        // A tap with no card must end the pending connect with TagInitializationFailed, not leave
        // it waiting.
        assertEquals(ErrorCode.TagInitializationFailed, (first.await().exceptionOrNull() as ReaderSessionException).code)
        SimulatedCard.place(Cards.card())
        CardCommandSetA(reader).select()
        // A further tap after the session is open must not disturb it; the following receive still
        // returns file 1.
        adapter.dispatchTagDiscovered(SimulatedCard.tag())
        assertArrayEquals(Cards.filesA[1], CardCommandSetA(reader).receive() as ByteArray)
    }

    @Test
    fun chunkedReadRefusesOffsetsBeyondFifteenBits() = runBlocking<Unit> {
        // The header 0x30 0x82 0x90 0x00 gives a TLV whose two length bytes state 0x9000 = 36864
        // value bytes. That carries the certificate past 32767, the largest offset fifteen bits
        // can hold.
        val card = SimulatedCard(extendedLength = false).apply {
            application(Cards.aidC) { file(0x0A, bytesOf(0x30, 0x82, 0x90, 0x00) + ByteArray(0x9000)) }
        }
        val set = CardCommandSetC(Cards.reader(activity, card))
        set.startSession()
        // File 0x0A has no PIN, so the read proceeds until the offset passes fifteen bits and must
        // then throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { set.readUserAuthenticationCertificate() } }
    }

    @Test
    fun securityOperationOf256BytesUsesTheExtendedForm() {
        // 256 data bytes is one more than a short-form Lc can state, so the command must use the
        // extended form.
        val command = ApduCommand.performSecurityOperation(0x1A, ByteArray(256))
        // After the header 80 2A 00 1A comes the extended Lc: a zero byte, then 0x0100 = 256 in
        // two bytes.
        assertArrayEquals(bytesOf(0x80, 0x2A, 0, 0x1A, 0, 1, 0), command.copyOf(7))
        // 7 header and Lc bytes, 256 data bytes and a two-byte extended Le make 265.
        assertEquals(7 + 256 + 2, command.size)
    }

    @Test
    fun resultCodesMapStatusWords() {
        fun code(sw1: Int, sw2: Int) = ResultCode.matches(sw1.toByte(), sw2.toByte())
        assertEquals(ResultCode.NormalEnd, code(0x90, 0x00))
        assertEquals(ResultCode.ResponseDataPending, code(0x63, 0x10))
        // 63 00 carries no count and maps to unlimited retries, while 63 C3 carries 3 tries. 63 10
        // is read as response data pending.
        assertEquals(ResultCode.RetryError.RetryUnlimited, code(0x63, 0x00))
        assertEquals(3, (code(0x63, 0xC3) as ResultCode.RetryError.RetryLimited).remainingRetries)
        assertEquals(ResultCode.FileError.FileNotFound, code(0x6A, 0x82))
        assertEquals(ResultCode.InsNotSupported, code(0x6D, 0x00))
        // A status word outside the table falls back to UnknownError.
        assertEquals(ResultCode.UnknownError, code(0x62, 0x82))
    }

    @Test
    fun passwordRules() {
        // Full-width input is encoded into a form the checks accept.
        PasswordValidator.checkSigningPassword(PasswordValidator.encodeSigningPassword("ａｂｃ１２３"))
        PasswordValidator.checkSupportPassword(PasswordValidator.encodeSupportPassword("０１２３"))
        // The rejected cases are five characters, seventeen characters, lower case and a hyphen.
        for (bad in listOf("ABC12", "A".repeat(17), "abc123", "ABC-123")) {
            assertThrows(InvalidArgumentException::class.java) { PasswordValidator.checkSigningPassword(bad) }
        }
        // Four digits pass, as the line above shows; five are refused.
        assertThrows(InvalidArgumentException::class.java) { PasswordValidator.checkSupportPassword("12345") }
        // Six characters ending in a space are refused.
        assertThrows(InvalidArgumentException::class.java) { PasswordValidator.checkBirthDatePassword("12345 ") }
        // Eleven digits are refused; NUMBER_A in Cards has twelve.
        assertThrows(InvalidArgumentException::class.java) { PasswordValidator.checkVerificationNumberA("12345678901") }
        // Fourteen characters ending in a letter are refused.
        assertThrows(InvalidArgumentException::class.java) { PasswordValidator.checkVerificationNumberB("1234567890123a") }
    }

    @Test
    fun tlvReadsMultiByteTagsAndLongLengths() {
        // A 300-byte value forces the long-form length 82 01 2C after the three-byte tag.
        val long = Cards.tlv(bytesOf(0x7F, 0x81, 0x21), ByteArray(300) { 5 })
        val elements = TlvReader(long + Cards.tlv(bytesOf(0x5F, 0x20), bytesOf(0x41))).elements().asSequence().toList()
        assertArrayEquals(bytesOf(0x7F, 0x81, 0x21), elements[0].tag())
        assertEquals(300, elements[0].value().size)
        assertArrayEquals(bytesOf(0x41), elements[1].value())
        // decode is expected to return only the first TLV and drop the twenty 0xFF bytes after it.
        assertArrayEquals(long, CodecHelper.decode(long + ByteArray(20) { -1 }))
    }

    @Test
    fun digestInfoIsTheStandardDer() {
        // Each DigestInfo is signed as given with NONEwithRSA. The matching SHA…withRSA verifier
        // builds the standard DigestInfo itself, so any difference in the encoding makes
        // verification fail.
        val names = mapOf(Digester.SHA1 to "SHA1", Digester.SHA256 to "SHA256", Digester.SHA384 to "SHA384", Digester.SHA512 to "SHA512")
        for ((digester, name) in names) {
            val info = DigestInfo(digester.algorithmId(), digester.hash(data)).encoded
            val signature = java.security.Signature.getInstance("NONEwithRSA").run {
                initSign(Cards.keyA.private)
                update(info)
                sign()
            }
            assertTrue(name, Cards.verifies(Cards.keyA.public, "${name}withRSA", data, signature))
        }
    }
}
