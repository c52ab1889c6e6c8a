/*
 * Walks a byte array as a run of BER-TLV elements, each read where the last one ended, and copies
 * out the tag and value bytes. elements() is lazy, so each read happens only when the iterator
 * advances. A malformed element throws at that point, after earlier elements were already yielded.
 */
package tlv

/**
 * Reads BER-TLV elements one after another: multi-byte tags (low five bits of the first byte all
 * set, then bytes while bit 8 is set) and long-form lengths (0x81 to 0x84 then that many bytes).
 */
class TlvReader(private val bytes: ByteArray) {
    /**
     * size counts tag, length and value bytes together, which is how far elements() moves to reach
     * the next element.
     */
    class Element(private val tag: ByteArray, private val value: ByteArray, val size: Int) {
        fun tag(): ByteArray = tag

        fun value(): ByteArray = value
    }

    fun elements(): Iterator<Element> = iterator {
        var offset = 0
        // Stops exactly at the end of the array; an empty array yields nothing.
        while (offset < bytes.size) {
            val element = read(offset)
            yield(element)
            offset += element.size
        }
    }

    private fun read(start: Int): Element {
        var offset = start
        // Example: for tag 7F 81 21, 0x7F has all low five bits set, so the loop reads 0x81 (bit 8
        // set, go on) and 0x21 (bit 8 clear, stop), giving a three-byte tag.
        if (bytes[offset++].toInt() and 0x1F == 0x1F) {
            while (bytes[offset++].toInt() and 0x80 != 0) Unit
        }
        val tag = bytes.copyOfRange(start, offset)
        var length = bytes[offset++].toInt() and 0xFF
        // Example: 82 01 2C gives count 2 and length 0x012C = 300. A first byte below 0x80 is the
        // length itself.
        if (length > 0x80) {
            val count = length and 0x7F
            length = 0
            repeat(count) { length = (length shl 8) or (bytes[offset++].toInt() and 0xFF) }
        }
        // Checks only that the value fits; a tag or length that runs off the end throws from the
        // array access instead. With the tag and length above, the element spans 3 + 3 + 300 = 306
        // bytes.
        require(offset + length <= bytes.size) { "TLV length exceeds the data" }
        return Element(tag, bytes.copyOfRange(offset, offset + length), offset + length - start)
    }
}
