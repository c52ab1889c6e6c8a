package app.crypto

import apdu.NfcReader
import codec.DefaultKeyTranslator
import digest.Digester

/**
 * Each call is forwarded unchanged to one CardSigner built over the given session with
 * DefaultKeyTranslator.
 */
class ContentApi(
    session: NfcReader
) {
    private val delegate = CardSigner(session, DefaultKeyTranslator)

    suspend fun verifyInputSupport(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.sign(password, userId, hashAlgorithm)

    suspend fun verifyCertificate(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signRaw(password, userId, hashAlgorithm)

    suspend fun verifyContent(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signDigest(password, userId, hashAlgorithm)
}
