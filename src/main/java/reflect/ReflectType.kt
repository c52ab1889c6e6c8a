/*
 * Wraps a java.lang.reflect.Type and prints it by its type name, such as java.lang.String[] for a
 * String array.
 */
package reflect

import java.lang.reflect.Type

/**
 * A Java type seen through reflection.
 */
class ReflectType(val reflectType: Type) {
    override fun toString(): String = reflectType.typeName
}
