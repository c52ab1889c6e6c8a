/*
 * Maps each type-system variance one-to-one onto a projection kind. The exhaustive when needs no
 * else branch.
 */
package app.types

import typesystem.Variance

internal fun Variance.toProjection(): ProjectionKind {
    return when (this) {
        Variance.INVARIANT -> ProjectionKind.INV
        Variance.IN_VARIANCE -> ProjectionKind.IN
        Variance.OUT_VARIANCE -> ProjectionKind.OUT
    }
}
