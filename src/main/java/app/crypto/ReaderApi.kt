package app.crypto

import apdu.NfcReader
import codec.DefaultKeyTranslator
import hash.Digester

/**
 * Each call is forwarded unchanged to a VerifyChannel over the given session, so every method here
 * uses CardCommandSetB commands and DefaultKeyTranslator.
 */
class ReaderApi(
    session: NfcReader
) {
    /**
     * One delegate per instance, so all calls share it and its session.
     */
    private val delegate = VerifyChannel(session, DefaultKeyTranslator)

    suspend fun verifyPublicKey(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifyPublicKey(password, userId, hashAlgorithm)

    suspend fun verifySignature(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifySignature(password, userId, hashAlgorithm)

    suspend fun verifyDigest(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifyDigest(password, userId, hashAlgorithm)

    suspend fun verifyDateOfBirth(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifyDateOfBirth(password, userId, hashAlgorithm)

    suspend fun verifyMyNumber(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.verifyMyNumber(password, userId, hashAlgorithm)
}
