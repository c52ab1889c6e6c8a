/*
 * hash looks up the JDK MessageDigest by algorithm name, and algorithmId builds the DER prefix
 * from the stored OID bytes.
 */
package digest

import java.security.MessageDigest

/**
 * Hash algorithms, by the names JS passes. [algorithmId] is the DER AlgorithmIdentifier
 * (SEQUENCE of the algorithm's OID and NULL) that a DigestInfo starts with.
 */
enum class Digester(private val algorithm: String, private val oid: ByteArray) {
    SHA1("SHA-1", byteArrayOf(0x2B, 0x0E, 0x03, 0x02, 0x1A)),
    SHA256("SHA-256", sha2Oid(1)),
    SHA384("SHA-384", sha2Oid(2)),
    SHA512("SHA-512", sha2Oid(3));

    fun hash(bytes: ByteArray): ByteArray = MessageDigest.getInstance(algorithm).digest(bytes)

    /**
     * The SEQUENCE length is oid.size + 4, covering the OID's tag and length bytes and the
     * two-byte NULL. For a nine-byte SHA-2 OID that gives 13, and 15 bytes in all.
     */
    fun algorithmId(): ByteArray =
        byteArrayOf(0x30, (oid.size + 4).toByte(), 0x06, oid.size.toByte()) + oid + byteArrayOf(0x05, 0x00)
}

// 2.16.840.1.101.3.4.2.n
private fun sha2Oid(n: Int) = byteArrayOf(0x60, 0x86.toByte(), 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, n.toByte())
