/*
 * Describes one reflected method parameter so callers can read its type and annotations and look
 * one annotation up by its fully qualified name. The name may be null when none is known.
 */
package structure

import naming.FqName
import naming.Name
import reflect.ReflectAnnotation
import reflect.ReflectType

/**
 * A method parameter seen through reflection.
 */
interface ReflectParameter {
    val type: ReflectType
    val isVararg: Boolean
    val annotations: List<ReflectAnnotation>
    val name: Name?

    fun hasDefaultValue(): Boolean

    fun findAnnotation(fqName: FqName): ReflectAnnotation?
}
