/*
 * Builds signed, verifiable results from a low-level client in three parallel flows. Each flow
 * encodes and checks a password, runs the subclass's prepare hook, and verifies the password on
 * the client. It then hashes the content and has the client sign a DigestInfo of that digest.
 * Finally it reads the certificate and one flow-specific key, converts each byte result through
 * the translator, and bundles them with the digester.
 */
package app.crypto

import digest.Digester
import encoding.DigestInfo
import lowlevel.LowLevelClient
import translation.KeyTranslator

/**
 * Subclasses get the low-level client for their prepare step, while the translator stays private
 * to the three read flows.
 */
abstract class BaseSigner
constructor(
    protected val lowLevel: LowLevelClient,
    private val translator: KeyTranslator
) {
    suspend fun readDateOfBirthContent(password: String, content: Any, digester: Digester):
            VerifiableDateOfBirthContent {
        val passwordA = PasswordValidator.encodeBirthDatePassword(password)
        // The check runs before prepare and before any client call.
        PasswordValidator.checkBirthDatePassword(passwordA)
        prepare()
        lowLevel.verifyBirthDatePassword(passwordA)
        // These digest bytes are both signed, by way of the DigestInfo, and returned as the
        // digest, so the result carries exactly what was signed.
        val messageDigest = digester.hash(translator.toBytes(content))
        // Certificate, signature and key are read only after the password has been verified on the
        // client.
        val certificate = translator.fromBytes(lowLevel.readCertificate())
        val digestInfo = DigestInfo(digester.algorithmId(), messageDigest)
        val signature = translator.fromBytes(lowLevel.sign(digestInfo.encoded))
        val digest = translator.fromBytes(messageDigest)
        val key = translator.fromBytes(lowLevel.readBirthDateKey())
        return VerifiableDateOfBirthContent(certificate, signature, digest, digester, key)
    }

    suspend fun readMyNumberContent(password: String, content: Any, digester: Digester):
            VerifiableMyNumberContent {
        val passwordA = PasswordValidator.encodeVerificationNumberA(password)
        PasswordValidator.checkVerificationNumberA(passwordA)
        prepare()
        lowLevel.verifyVerificationNumberA(passwordA)
        val messageDigest = digester.hash(translator.toBytes(content))
        val certificate = translator.fromBytes(lowLevel.readCertificate())
        // The DigestInfo holds the algorithm id plus the digest, not the raw content.
        val digestInfo = DigestInfo(digester.algorithmId(), messageDigest)
        val signature = translator.fromBytes(lowLevel.sign(digestInfo.encoded))
        val digest = translator.fromBytes(messageDigest)
        // Only the password encoding and verification and this key read differ between the three
        // flows.
        val key = translator.fromBytes(lowLevel.readVerificationKeyA())
        return VerifiableMyNumberContent(certificate, signature, digest, digester, key)
    }

    suspend fun readPersonalInfoContent(password: String, content: Any, digester: Digester):
            VerifiablePersonalInfoContent {
        val passwordB = PasswordValidator.encodeVerificationNumberB(password)
        PasswordValidator.checkVerificationNumberB(passwordB)
        prepare()
        lowLevel.verifyVerificationNumberB(passwordB)
        val messageDigest = digester.hash(translator.toBytes(content))
        val certificate = translator.fromBytes(lowLevel.readCertificate())
        val digestInfo = DigestInfo(digester.algorithmId(), messageDigest)
        val signature = translator.fromBytes(lowLevel.sign(digestInfo.encoded))
        val digest = translator.fromBytes(messageDigest)
        val key = translator.fromBytes(lowLevel.readVerificationKeyB())
        return VerifiablePersonalInfoContent(certificate, signature, digest, digester, key)
    }

    // Each read method calls this after its password check and before its first low-level call.
    protected abstract suspend fun prepare()
}
