/*
 * Gives an empty context; the private constructor leaves create() as the only way to get one.
 */
package serialization

/**
 * What reading a metadata body needs; the plain form registers nothing.
 */
class SerializerContext private constructor() {
    companion object {
        fun create(): SerializerContext = SerializerContext()
    }
}
