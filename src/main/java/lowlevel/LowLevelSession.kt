/*
 * Declares only suspending card commands: a session start, reads returning bytes, password sends
 * returning nothing, and one signature call.
 */
package lowlevel

/**
 * Card commands of the input-support application that VerifyChannel and VerifiableInputSigner run.
 */
interface LowLevelSession {
    suspend fun startSession()

    suspend fun readPublicInfo(): ByteArray

    /**
     * Here payload is Any?, whereas the LowLevelStorage signing calls take a ByteArray.
     */
    suspend fun sendSignature(payload: Any?): ByteArray

    suspend fun sendSupportPassword(password: String)

    suspend fun sendVerificationNumberA(password: String)

    suspend fun sendVerificationNumberB(password: String)

    suspend fun readMyNumber(): ByteArray

    suspend fun readPersonalInfo(): ByteArray

    suspend fun readContentSignature(): ByteArray

    suspend fun readResponse(): ByteArray

    suspend fun readPublicKey(): ByteArray
}
