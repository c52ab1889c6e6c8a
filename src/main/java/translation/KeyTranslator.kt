/*
 * Two-way conversion contract: toBytes takes any value, null included, while fromBytes always
 * returns a non-null value.
 */
package translation

/**
 * Turns values into the bytes that are hashed or signed, and card bytes into result values.
 */
interface KeyTranslator {
    fun toBytes(value: Any?): ByteArray

    fun fromBytes(bytes: ByteArray): Any
}
