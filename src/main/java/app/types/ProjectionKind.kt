/*
 * Each constant is one projection; the enum adds no values or methods.
 */
package app.types

/**
 * How a type argument is projected.
 */
enum class ProjectionKind {
    INV,
    IN,
    OUT,
}
