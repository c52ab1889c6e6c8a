package app.crypto

import apdu.NfcReader
import codec.DefaultKeyTranslator
import hash.Digester

/**
 * Each call is forwarded unchanged to one ContentVerifier built over the given session with
 * DefaultKeyTranslator.
 */
class ContentApi(
    session: NfcReader
) {
    private val delegate = ContentVerifier(session, DefaultKeyTranslator)

    suspend fun verifyInputSupport(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifyInputSupport(password, userId, hashAlgorithm)

    suspend fun verifyCertificate(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifyCertificate(password, userId, hashAlgorithm)

    suspend fun verifyContent(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifyContent(password, userId, hashAlgorithm)
}
