/*
 * An identity translator between byte arrays and the untyped values BaseTokenClient passes around.
 */
package codec

import translation.KeyTranslator

/**
 * Byte arrays pass through unchanged; the results are Base64'd for JS by ResultConverter.
 */
object DefaultKeyTranslator : KeyTranslator {
    /**
     * A value that is not a ByteArray, or null, makes this cast throw.
     */
    override fun toBytes(value: Any?): ByteArray = value as ByteArray

    override fun fromBytes(bytes: ByteArray): Any = bytes
}
