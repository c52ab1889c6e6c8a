/*
 * Carries number content with its key, signature, digest and Digester; only hashAlgorithm is
 * non-null.
 */
package app.crypto

import digest.Digester

data class VerifiableMyNumberContent(
    val verificationPublicKey: Any?,
    val authenticationSignature: Any?,
    val digest: Any?,
    val hashAlgorithm: Digester,
    val myNumberContent: Any?
)
