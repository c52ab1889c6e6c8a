/*
 * check accepts every context and returns Unit, so it never rejects one and never throws.
 */
package app.binary

import serialization.SerializerContext

/**
 * Checks a serializer context before a body is read with it; the plain context always passes.
 */
internal object ContextChecks {
    fun check(context: SerializerContext) = Unit
}
