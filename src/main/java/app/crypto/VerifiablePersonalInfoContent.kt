/*
 * Carries personal info content with its key, signature, digest and Digester; only hashAlgorithm
 * is non-null.
 */
package app.crypto

import digest.Digester

data class VerifiablePersonalInfoContent(
    val verificationPublicKey: Any?,
    val authenticationSignature: Any?,
    val digest: Any?,
    val hashAlgorithm: Digester,
    val personalInfoContent: Any?
)
