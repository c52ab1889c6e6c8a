/*
 * Wraps reflected annotations and looks one up by its class's binary name, the form Class.getName
 * gives, with nested classes joined by $.
 */
package reflect

import naming.FqName

/**
 * An annotation seen through reflection, named by its class's fully qualified name.
 */
class ReflectAnnotation(val annotation: Annotation) {
    /**
     * Computed on every read rather than stored, so each access builds a new FqName.
     */
    val fqName: FqName
        get() = FqName(annotation.annotationClass.java.name)
}

fun Array<Annotation>.getAnnotations(): List<ReflectAnnotation> = map(::ReflectAnnotation)

/**
 * Wraps every annotation, then returns the first whose name equals fqName. Returns null when none
 * matches or the array is empty.
 */
fun Array<Annotation>.findAnnotation(fqName: FqName): ReflectAnnotation? =
    getAnnotations().firstOrNull { it.fqName == fqName }
