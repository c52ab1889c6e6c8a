/*
 * CardCommandSetC implements these by selecting its application in startSession and passing fixed
 * one-byte identifiers. TokenClient calls startSession as BaseTokenClient's prepare step.
 */
package lowlevel

import card.secure.ReadLimit

/**
 * Card commands of the signature / user-authentication application that BaseTokenClient runs.
 */
interface LowLevelStorage {
    suspend fun startSession()

    suspend fun verifyDigitalSignaturePassword(password: String)

    suspend fun changeDigitalSignaturePassword(newPassword: String)

    suspend fun verifyUserAuthenticationPassword(password: String)

    suspend fun changeUserAuthenticationPassword(newPassword: String)

    suspend fun readDigitalSignatureCertificate(): ByteArray

    suspend fun readUserAuthenticationCertificate(): ByteArray

    /**
     * payload is the DER DigestInfo that BaseTokenClient builds, and the returned bytes are the
     * signature it passes on.
     */
    suspend fun signWithDigitalSignatureKey(payload: ByteArray): ByteArray

    suspend fun signWithUserAuthenticationKey(payload: ByteArray): ByteArray

    /**
     * BaseTokenClient returns this ReadLimit typed as Any?, and Verify casts it back.
     */
    suspend fun getDigitalSignaturePasswordRemainingRetries(): ReadLimit

    suspend fun getUserAuthenticationPasswordRemainingRetries(): ReadLimit
}
