/*
 * Every member suspends. sign and the read methods return bytes, receive returns Any, and the
 * verify methods return nothing.
 */
package lowlevel

/**
 * Card commands of the date-of-birth / verification-number application that BaseSigner and
 * CardSigner run.
 */
interface LowLevelClient {
    /**
     * select takes no argument, so the implementation fixes which application it picks.
     */
    suspend fun select()

    suspend fun receive(): Any

    suspend fun sign(payload: Any?): ByteArray

    suspend fun verifyBirthDatePassword(password: String)

    suspend fun verifyVerificationNumberA(password: String)

    suspend fun verifyVerificationNumberB(password: String)

    suspend fun readCertificate(): ByteArray

    suspend fun readBirthDateKey(): ByteArray

    suspend fun readVerificationKeyA(): ByteArray

    suspend fun readVerificationKeyB(): ByteArray
}
