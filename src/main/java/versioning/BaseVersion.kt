/*
 * Stores numeric version components and fills major, minor and patch with -1 where components are
 * missing. Two versions are compatible when their majors are equal and this version's minor and
 * patch are not newer. For example, against 1.0.7, versions 1.0.5 and 1.0.7 pass, while 1.1.0,
 * 1.0.8 and 2.0.0 fail. An empty version always fails because its major is -1. Components past the
 * third show up in toArray and toString but play no part in the check.
 */
package versioning

/**
 * A version made of numeric components, major first; missing components count as unknown (-1).
 */
abstract class BaseVersion(private vararg val numbers: Int) {
    private val major: Int = numbers.getOrElse(0) { UNKNOWN }
    /**
     * A version with only a major, such as 1, has minor -1, which counts as older than any minor
     * of 0 or more.
     */
    private val minor: Int = numbers.getOrElse(1) { UNKNOWN }
    private val patch: Int = numbers.getOrElse(2) { UNKNOWN }

    abstract fun isCompatible(): Boolean

    /**
     * Compatible when the major versions match and this one is not newer than [ourVersion].
     */
    protected fun isCompatibleWith(ourVersion: BaseVersion): Boolean =
        major != UNKNOWN && major == ourVersion.major &&
            (minor < ourVersion.minor || minor == ourVersion.minor && patch <= ourVersion.patch)

    /**
     * Returns a copy, so callers cannot change the stored components.
     */
    fun toArray(): IntArray = numbers.copyOf()

    /**
     * Components 1, 0, 7 print as 1.0.7; no components print as unknown.
     */
    override fun toString(): String = if (numbers.isEmpty()) "unknown" else numbers.joinToString(".")

    private companion object {
        const val UNKNOWN = -1
    }
}
