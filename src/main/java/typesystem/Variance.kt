/*
 * Variances are declared in the order INVARIANT, IN_VARIANCE, OUT_VARIANCE; FragmentsTest maps
 * that order onto the INV, IN and OUT projections.
 */
package typesystem

/**
 * The variance of a type parameter or argument.
 */
enum class Variance {
    INVARIANT,
    IN_VARIANCE,
    OUT_VARIANCE,
}
