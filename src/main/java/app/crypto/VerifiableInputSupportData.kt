package app.crypto

import digest.Digester

/**
 * Groups two public keys, two signatures, a digest, number and personal info; only hashAlgorithm
 * is typed.
 */
data class VerifiableInputSupportData(
    val verificationPublicKey: Any?,
    val authenticationPublicKey: Any?,
    val authenticationSignature: Any?,
    val digest: Any?,
    val hashAlgorithm: Digester,
    val contentSignature: Any?,
    val myNumber: Any?,
    val personalInfo: Any?
)
