/*
 * Wraps a raw tag reply and splits it into a body plus the trailing status bytes SW1 and SW2.
 */
package apdu

@JvmInline
value class ResponseApdu(
    val bytes: ByteArray
) {
    init {
        // Guarantees both status bytes exist so data, sw1 and sw2 never index out of range; a
        // two-byte reply gives an empty data array.
        require(bytes.size >= 2) { "ResponseAPDU must be at least 2 bytes long" }
    }

    // Response body without the two trailing status bytes
    val data: ByteArray
        get() = bytes.sliceArray(0 until bytes.size - 2)

    val sw1: Byte
        get() = bytes[bytes.size - 2]

    val sw2: Byte
        get() = bytes[bytes.size - 1]

    /**
     * contentToString lists the byte values instead of the array's identity.
     */
    override fun toString(): String = "ResponseAPDU(bytes=${bytes.contentToString()})"

}
