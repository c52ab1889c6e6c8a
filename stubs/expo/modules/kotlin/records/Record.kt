// Stand-in for Expo's records: a Record is a JS object type whose @Field properties are its keys.
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class Field
