/*
 * Encodes once at construction with single-byte DER lengths; SHA-512's 81-byte body (15 + 2 + 64)
 * still fits that form.
 */
package encoding

/**
 * The DER DigestInfo (SEQUENCE of the AlgorithmIdentifier and the digest as an OCTET STRING) that
 * the card signs.
 */
class DigestInfo(algorithmId: ByteArray, digest: ByteArray) {
    val encoded: ByteArray = run {
        val body = algorithmId + byteArrayOf(0x04, digest.size.toByte()) + digest
        byteArrayOf(0x30, body.size.toByte()) + body
    }
}
