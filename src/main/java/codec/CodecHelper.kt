/*
 * Helpers that build byte arrays, trim a card record to its first TLV object, and normalize
 * passwords.
 */
package codec

import tlv.TlvReader
import java.text.Normalizer

object CodecHelper {
    /**
     * Each Int keeps only its low eight bits, so 0xD3 becomes the byte -45.
     */
    fun bytesOf(vararg values: Int): ByteArray = ByteArray(values.size) { values[it].toByte() }

    /**
     * The record's first BER-TLV object (tag, length and value), without the padding the card
     * keeps after it.
     */
    fun decode(record: ByteArray): ByteArray = record.copyOf(TlvReader(record).elements().next().size)

    /**
     * NFKC normalisation, so full-width digits and letters become their ASCII forms.
     */
    fun encode(password: String): String = Normalizer.normalize(password, Normalizer.Form.NFKC)
}
