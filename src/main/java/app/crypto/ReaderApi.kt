/*
 * Offers five reads over one VerifyChannel built from the session and DefaultKeyTranslator. Each
 * read forwards its password, data and Digester to a VerifyChannel sign method, and the names on
 * the two sides differ.
 */
package app.crypto

import apdu.NfcReader
import codec.DefaultKeyTranslator
import digest.Digester

class ReaderApi(
    session: NfcReader
) {
    /**
     * The delegate is built over a CardCommandSetB for this session.
     */
    private val delegate = VerifyChannel(session, DefaultKeyTranslator)

    /**
     * readAllData maps to signWithSupportPassword, while readMyNumber and readPersonalInfo map to
     * its NoContent and WithContent variants.
     */
    suspend fun readAllData(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithSupportPassword(password, data, hashAlgorithm)

    suspend fun readMyNumber(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithSupportPasswordNoContent(password, data, hashAlgorithm)

    suspend fun readPersonalInfo(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithSupportPasswordWithContent(password, data, hashAlgorithm)

    suspend fun readPersonalInfoWithVerificationNumberB(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithVerificationNumberB(password, data, hashAlgorithm)

    suspend fun readMyNumberWithVerificationNumberA(
        password: String,
        data: ByteArray,
        hashAlgorithm: Digester
    ) = delegate.signWithVerificationNumberA(password, data, hashAlgorithm)
}
