/*
 * Holds a simple name that only the identifier factory builds. Equality and hashing follow the
 * wrapped string, so two Names made from the same text match.
 */
package naming

/**
 * A simple name, such as a parameter's.
 */
class Name private constructor(private val identifier: String) {
    override fun toString(): String = identifier

    override fun equals(other: Any?): Boolean = other is Name && other.identifier == identifier

    override fun hashCode(): Int = identifier.hashCode()

    companion object {
        // JvmStatic lets Java code call Name.identifier(...) directly instead of going through
        // Companion.
        @JvmStatic
        fun identifier(name: String): Name = Name(name)
    }
}
