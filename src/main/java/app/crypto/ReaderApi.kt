package app.crypto

import apdu.NfcReader
import codec.DefaultKeyTranslator
import digest.Digester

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
    ) = delegate.signWithSupportPassword(password, userId, hashAlgorithm)

    suspend fun verifySignature(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithSupportPasswordNoContent(password, userId, hashAlgorithm)

    suspend fun verifyDigest(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithSupportPasswordWithContent(password, userId, hashAlgorithm)

    suspend fun verifyDateOfBirth(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithVerificationNumberB(password, userId, hashAlgorithm)

    suspend fun verifyMyNumber(
        password: String,
        userId: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithVerificationNumberA(password, userId, hashAlgorithm)
}
