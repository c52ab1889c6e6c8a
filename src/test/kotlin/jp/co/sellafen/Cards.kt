/*
 * Builds the simulated card the tests run against and the helpers that turn on Robolectric's NFC,
 * place a card and open an NfcReader. File contents are random bytes from a fixed seed. Some files
 * are wrapped as TLV and padded with 0xFF, so tests can tell a read that stops at the TLV end from
 * one that returns the whole file. In application A, file 2 is 2 + 3 + 5000 = 5005 TLV bytes
 * inside 5498, and file 5 is 1504 inside 1664. Keys and certificates are made lazily and once per
 * run, so every card shares them.
 */
package jp.co.sellafen

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import apdu.NfcReader
import cardsim.SimulatedCard
import codec.CodecHelper.bytesOf
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.robolectric.Shadows.shadowOf
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.Signature
import java.util.Date
import java.util.Random

/** The test card: the three applications the app reads, with their files, PINs and keys. */
object Cards {
    val aidA = bytesOf(0xD3, 0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x02)
    val aidB = bytesOf(0xD3, 0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x08)
    val aidC = bytesOf(0xD3, 0x92, 0xF0, 0x00, 0x26, 0x01, 0x00, 0x00, 0x00, 0x01)
    /**
     * NUMBER_A and NUMBER_B serve as PINs in both applications A and B, under different ids.
     */
    const val BIRTH_DATE = "900101"
    const val NUMBER_A = "123456789012"
    const val NUMBER_B = "90010120300101"
    const val SUPPORT = "1234"
    const val SIGNING = "SIGN1234"
    const val AUTH = "4321"

    /**
     * The fixed seed keeps file contents the same on every run.
     */
    private val random = Random(7)
    /**
     * Lazy, so a 2048-bit key is generated only on first use and then reused for the whole run.
     */
    val keyA: KeyPair by lazy { keyPair() }
    val keyB: KeyPair by lazy { keyPair() }
    val signKey: KeyPair by lazy { keyPair() }
    val authKey: KeyPair by lazy { keyPair() }
    val signCertificate: ByteArray by lazy { certificate(signKey, "sign") }
    val authCertificate: ByteArray by lazy { certificate(authKey, "auth") }

    /** Files by application and id, at the sizes the app reads. */
    val filesA = mapOf(
        1 to padded(0x223, tlv(bytesOf(0x06), bytes(0x200))),
        2 to padded(5498, tlv(bytesOf(0x7F, 0x49), bytes(5000))),
        3 to bytes(0x140),
        4 to bytes(0x238),
        5 to padded(1664, tlv(bytesOf(0x30), bytes(1500))),
    )
    /**
     * Ids 2 and 5 hold TLVs shorter than their files: FF 20 with 700 bytes makes 705 inside 0x400,
     * and DF 01 with three bytes makes 6 inside 0x100.
     */
    val filesB = mapOf(
        1 to bytes(0x11),
        2 to padded(0x400, tlv(bytesOf(0xFF, 0x20), bytes(700))),
        3 to bytes(0x150),
        4 to bytes(0x238),
        5 to padded(0x100, tlv(bytesOf(0xDF, 0x01), bytesOf(1, 2, 3))),
        7 to bytes(0x218),
    )

    fun card(extendedLength: Boolean = true) = SimulatedCard(extendedLength).apply {
        application(aidA) {
            filesA.forEach { (id, bytes) -> file(id, bytes) }
            pin(0x11, BIRTH_DATE)
            pin(0x12, NUMBER_A)
            pin(0x13, NUMBER_B)
            // Key 0x1A is listed with PINs 0x11 to 0x13. CardTest verifies all three before
            // signing, and signing is refused once 0x11 locks.
            key(0x1A, keyA.private, 0x11, 0x12, 0x13)
        }
        application(aidB) {
            filesB.forEach { (id, bytes) -> file(id, bytes) }
            pin(0x11, SUPPORT)
            // In application B, NUMBER_A sits under id 0x15 and NUMBER_B under 0x14.
            pin(0x15, NUMBER_A)
            pin(0x14, NUMBER_B)
            key(0x13, keyB.private, 0x11, 0x14, 0x15)
        }
        application(aidC) {
            // File 1 needs PIN 0x1B before it can be read; file 0x0A needs none.
            file(0x01, signCertificate, pin = 0x1B)
            file(0x0A, authCertificate)
            // The signing PIN allows 5 tries; the other PINs start at three in the tests.
            pin(0x1B, SIGNING, limit = 5)
            pin(0x18, AUTH)
            key(0x1A, signKey.private, 0x1B)
            key(0x17, authKey.private, 0x18)
        }
    }

    /** Turns NFC on, places [card] on the reader and opens a reader for [activity]. */
    fun reader(activity: Activity, card: SimulatedCard? = card()): NfcReader {
        enableNfc(activity)
        // A null card leaves nothing on the reader, so the first tap finds no card. The default
        // argument builds a new card on each call.
        SimulatedCard.place(card)
        return NfcReader(activity, activity)
    }

    fun enableNfc(activity: Activity, enabled: Boolean = true) {
        // Under Robolectric, the NFC feature must be declared for getDefaultAdapter to return an
        // adapter at all.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(enabled)
    }

    /**
     * algorithm names the whole scheme, hash included, such as SHA256withRSA, so data goes in
     * unhashed.
     */
    fun verifies(key: PublicKey, algorithm: String, data: ByteArray, signature: ByteArray): Boolean =
        Signature.getInstance(algorithm).run {
            initVerify(key)
            update(data)
            verify(signature)
        }

    fun tlv(tag: ByteArray, value: ByteArray): ByteArray {
        // Uses the short form below 0x80, 0x81 plus one byte below 0x100, and 0x82 plus two bytes
        // otherwise. For 300 that gives 0x82, then 300 shr 8 = 1, then 300, which CardTest reads
        // back as length 300.
        val length = when {
            value.size < 0x80 -> bytesOf(value.size)
            value.size < 0x100 -> bytesOf(0x81, value.size)
            else -> bytesOf(0x82, value.size shr 8, value.size)
        }
        return tag + length + value
    }

    /**
     * Fills the rest up to size with -1, that is 0xFF; content longer than size makes the array
     * size negative and throws.
     */
    private fun padded(size: Int, content: ByteArray) = content + ByteArray(size - content.size) { -1 }

    private fun bytes(size: Int) = ByteArray(size).also { random.nextBytes(it) }

    /**
     * Keys come from the platform's randomness, so they differ between runs even though the file
     * contents do not.
     */
    private fun keyPair() = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * Self-signed: the subject is also the issuer and the key signs its own certificate; the
     * result is returned as DER bytes.
     */
    private fun certificate(pair: KeyPair, name: String): ByteArray {
        val subject = X500Name("CN=$name")
        return JcaX509v3CertificateBuilder(subject, BigInteger.ONE, Date(0), Date(4102444800000), subject, pair.public)
            .build(JcaContentSignerBuilder("SHA256withRSA").build(pair.private)).encoded
    }
}
