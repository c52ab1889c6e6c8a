/*
 * Gives callers a session-only constructor for three content reads. Each read takes a password,
 * data and a Digester, and its result comes from CardSigner.
 */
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
    /**
     * It is built once per ContentApi, so every call on an instance reaches the same signer and
     * session.
     */
    private val delegate = CardSigner(session, DefaultKeyTranslator)

    suspend fun readDateOfBirthContent(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.readDateOfBirthContent(password, data, hashAlgorithm)

    suspend fun readMyNumberContent(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.readMyNumberContent(password, data, hashAlgorithm)

    suspend fun readPersonalInfoContent(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.readPersonalInfoContent(password, data, hashAlgorithm)
}
