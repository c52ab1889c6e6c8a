/*
 * Adapts one reflected value parameter to the ReflectParameter interface, exposing its type,
 * vararg flag, optional name and annotations. Annotation lookups delegate to helpers on the stored
 * annotation array.
 */
package reflect

import naming.FqName
import naming.Name
import structure.ReflectParameter

internal class ReflectValueParameter(
    override val type: ReflectType,
    private val reflectAnnotations: Array<Annotation>,
    private val paramName: String?,
    override val isVararg: Boolean,
) : ReflectParameterBase(), ReflectParameter {
    /**
     * Returns false unconditionally, so callers never see a default value here.
     */
    override fun hasDefaultValue(): Boolean = false

    override val annotations: List<ReflectAnnotation>
        get() = reflectAnnotations.getAnnotations()

    /**
     * Null when no parameter name was supplied; otherwise the string is wrapped with
     * Name.identifier.
     */
    override val name: Name?
        get() = paramName?.let(Name::identifier)

    /**
     * A vararg parameter prints with a "vararg " prefix before its name.
     */
    override fun toString(): String =
        "${this::class.java.name}: ${if (isVararg) "vararg " else ""}$name: $type"

    override fun findAnnotation(fqName: FqName): ReflectAnnotation? =
        reflectAnnotations.findAnnotation(fqName)

}
