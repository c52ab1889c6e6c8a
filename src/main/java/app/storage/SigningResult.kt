package app.storage

import digest.Digester

/**
 * A signature made with one of the card's secret keys, with that key's certificate and the digest
 * it signs.
 */
data class SigningResult(
    val certificate: Any?,
    val signature: Any?,
    val digest: Any?,
    val hashAlgorithm: Digester,
)
