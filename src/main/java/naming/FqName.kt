/*
 * Wraps a fully qualified name string; as a data class, two instances holding the same string are
 * equal, which findAnnotation's comparison depends on.
 */
package naming

/**
 * A fully qualified name, such as an annotation class's.
 */
data class FqName(private val name: String) {
    fun asString(): String = name

    override fun toString(): String = name
}
