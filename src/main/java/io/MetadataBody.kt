/*
 * parseFrom reads the stream to its end into bytes, and the private constructor makes parseFrom
 * the only way to build one.
 */
package io

import serialization.SerializerContext
import java.io.InputStream

/**
 * The metadata that follows a compatible version: the rest of the stream.
 */
class MetadataBody private constructor(val bytes: ByteArray) {
    companion object {
        fun parseFrom(stream: InputStream, context: SerializerContext): MetadataBody = MetadataBody(stream.readBytes())
    }
}
