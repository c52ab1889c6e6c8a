/*
 * Reads the version header first, because it takes up the stream's leading bytes, then parses the
 * body only when that version is compatible. It returns the body, or null, together with the
 * version and closes the stream.
 */
package app.binary

import io.MetadataBody
import java.io.InputStream
import serialization.SerializerContext

fun InputStream.readMetadata(): Pair<MetadataBody?, BinaryVersion> = use {
    val version = BinaryVersion.readVersion(this)
    val body: MetadataBody?
    if (version.isCompatible()) {
        val context = SerializerContext.create()
        ContextChecks.check(context)
        body = MetadataBody.parseFrom(this, context)
    } else {
        body = null
    }
    Pair(body, version)
}
