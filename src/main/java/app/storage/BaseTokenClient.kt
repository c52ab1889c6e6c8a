/*
 * Runs password changes, retry reads, consent and revocation applications and signing against a
 * LowLevelStorage card, translating bytes through a KeyTranslator at the edges. Each public method
 * first encodes and checks any password, then calls prepare(), then verifies the password on the
 * card before any certificate read or signature. Data signing hashes in memory and hands the
 * translated hash to the matching digest-signing method. That method wraps the hash in a
 * DigestInfo carrying the algorithm identifier and has the card sign it with the chosen key.
 * Beyond its two constructor fields, the class keeps no state between calls.
 */
package app.storage

import app.crypto.PasswordValidator
import consent.ConsentApplication
import datetime.DateTime
import digest.Digester
import encoding.DigestInfo
import lowlevel.LowLevelStorage
import translation.KeyTranslator
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Subclasses implement prepare(); every public operation here reaches it before its first
 * low-level storage call.
 */
abstract class BaseTokenClient(
    protected val lowLevel: LowLevelStorage,
    private val translator: KeyTranslator,
) {
    /**
     * Normalizes and checks [password] and [newPassword], then verifies the digital signature
     * password and changes it to [newPassword].
     *
     * @param password The current digital signature password.
     * @param newPassword The new digital signature password.
     */
    open suspend fun changeDigitalSignaturePassword(password: String, newPassword: String) {
        // Passwords headed for verifyDigitalSignaturePassword are normalized, uppercased and
        // checked as signing passwords. Those headed for verifyUserAuthenticationPassword, as in
        // changeUserAuthenticationPassword, are only normalized and checked as support passwords.
        // Keep these pairings the same across methods.
        val encodedPassword = PasswordValidator.encodeSigningPassword(password)
        val encodedNewPassword = PasswordValidator.encodeSupportPassword(newPassword)

        // If either check throws, the call stops before prepare() and before any card command is
        // sent.
        PasswordValidator.checkSigningPassword(encodedPassword)
        PasswordValidator.checkSigningPassword(encodedNewPassword)

        // Both inputs are normalized and validated before prepare() runs, so prepare() always
        // follows the checks.
        prepare()

        // The change command goes out only after verify returns, so a verify that throws means the
        // change is never sent.
        lowLevel.verifyDigitalSignaturePassword(encodedPassword)
        lowLevel.changeDigitalSignaturePassword(encodedNewPassword)
    }

    /**
     * Checks [password] and [newPassword], then verifies the user authentication password and
     * changes it to [newPassword].
     */
    open suspend fun changeUserAuthenticationPassword(password: String, newPassword: String) {
        // Both passwords use the support-password encoding and check, matching what
        // verifyUserAuthenticationPassword receives.
        val encodedPassword = PasswordValidator.encodeSupportPassword(password)
        val encodedNewPassword = PasswordValidator.encodeSupportPassword(newPassword)

        PasswordValidator.checkSupportPassword(encodedPassword)
        PasswordValidator.checkSupportPassword(encodedNewPassword)

        // Runs only after both checks have passed.
        prepare()

        // Same verify-then-change order as the digital signature path.
        lowLevel.verifyUserAuthenticationPassword(encodedPassword)
        lowLevel.changeUserAuthenticationPassword(encodedNewPassword)
    }

    /**
     * Verifies the digital signature [password] and signs, with the digital signature key, a
     * consent application dated in the Asia/Tokyo time zone.
     *
     * @param password The digital signature password.
     * @param serviceID Value recorded in the signed application.
     */
    open suspend fun createConsentApplication(
        password: String, serviceID: String,
        serviceProviderID: String, preference: ConsentPreference
    ): Any? {
        // Only the password is checked; serviceID, serviceProviderID and preference go into the
        // record as given.
        val encodedPassword = PasswordValidator.encodeSigningPassword(password)

        PasswordValidator.checkSigningPassword(encodedPassword)

        prepare()

        // A wrong password throws here, before the clock is read or the record is built.
        lowLevel.verifyDigitalSignaturePassword(encodedPassword)

        // The same timestamp expression appears in createRevocationApplication, and both
        // applications use the Asia/Tokyo zone, so change them together.
        val stamped = ConsentApplication.UsageConsentRecord(
            DateTime(LocalDateTime.now(ZoneId.of("Asia/Tokyo"))),
            serviceID,
            serviceProviderID,
            preference,
        )

        // This read runs after the password is verified, which the certificate needs.
        val certificate = lowLevel.readDigitalSignatureCertificate()
        // sign receives the certificate and a callback. Unlike the signDigest methods, the SHA-256
        // used inside it is fixed and does not come from any caller-chosen Digester.
        val signed = stamped.sign(certificate) { nonce ->
            // Each nonce is signed as a SHA-256 digest.
            lowLevel.signWithDigitalSignatureKey(DigestInfo(Digester.SHA256.algorithmId(), Digester.SHA256.hash(nonce)).encoded)
        }

        // With DefaultKeyTranslator, the returned value is the same signed ByteArray.
        return translator.fromBytes(signed)
    }

    /**
     * Verifies the digital signature [password] and signs, with the digital signature key, a
     * revocation of consent dated in the Asia/Tokyo time zone.
     */
    open suspend fun createRevocationApplication(
        password: String, serviceID: String,
        serviceProviderID: String
    ): Any? {
        // Same steps as createConsentApplication without a preference: the record holds only the
        // timestamp and the two IDs.
        val encodedPassword = PasswordValidator.encodeSigningPassword(password)

        PasswordValidator.checkSigningPassword(encodedPassword)

        prepare()

        lowLevel.verifyDigitalSignaturePassword(encodedPassword)

        val stamped = ConsentApplication.ConsentCancellation(
            DateTime(LocalDateTime.now(ZoneId.of("Asia/Tokyo"))),
            serviceID,
            serviceProviderID,
        )

        // As in createConsentApplication, the certificate is read only after the password is
        // verified.
        val certificate = lowLevel.readDigitalSignatureCertificate()
        val signed = stamped.sign(certificate) { nonce ->
            // Each nonce is signed as a SHA-256 digest.
            lowLevel.signWithDigitalSignatureKey(DigestInfo(Digester.SHA256.algorithmId(), Digester.SHA256.hash(nonce)).encoded)
        }

        return translator.fromBytes(signed)
    }

    /**
     * This method takes no input, so there is nothing to validate, but prepare() still runs before
     * the read.
     */
    open suspend fun getDigitalSignaturePasswordRemainingRetries(): Any? {
        prepare()

        return lowLevel.getDigitalSignaturePasswordRemainingRetries()
    }

    /**
     * Like the digital signature variant, this needs no password and returns the card's ReadLimit
     * typed as Any?.
     */
    open suspend fun getUserAuthenticationPasswordRemainingRetries(): Any? {
        prepare()

        return lowLevel.getUserAuthenticationPasswordRemainingRetries()
    }

    /**
     * Hashes [data] with [algo] and passes the translated hash to
     * [signDigestWithDigitalSignatureSecretKey].
     */
    open suspend fun signDataWithDigitalSignatureSecretKey(
        password: String, data: Any?,
        algo: Digester,
    ): SigningResult {
        // The hash passes through translator.fromBytes here and back through translator.toBytes
        // in signDigestWithDigitalSignatureSecretKey before it is wrapped. The digest in
        // SigningResult is therefore the translated form.
        val dataHash = algo.hash(translator.toBytes(data))

        // Hashing happens before any password check, because the password is checked only inside
        // the called method. With SHA-256, the hash passed on is 32 bytes.
        return signDigestWithDigitalSignatureSecretKey(password, translator.fromBytes(dataHash), algo)
    }

    /**
     * Hashes [data] with [algo] and passes the translated hash to
     * [signDigestWithUserAuthenticationSecretKey].
     */
    open suspend fun signDataWithUserAuthenticationSecretKey(
        password: String, data: Any?,
        algo: Digester,
    ): SigningResult {
        // Unlike signDataWithDigitalSignatureSecretKey, this path verifies the user authentication
        // password and uses that key and its certificate.
        val dataHash = algo.hash(translator.toBytes(data))

        // As in the digital signature path, the data is hashed before the password is encoded or
        // checked.
        return signDigestWithUserAuthenticationSecretKey(password, translator.fromBytes(dataHash), algo)
    }

    /**
     * Verifies the digital signature [password], then signs [digest] wrapped with the identifier
     * of [algo].
     */
    open suspend fun signDigestWithDigitalSignatureSecretKey(
        password: String, digest: Any?,
        algo: Digester,
    ): SigningResult {
        // The digital signature key takes the signing-password encoding and check.
        val encodedPassword = PasswordValidator.encodeSigningPassword(password)

        PasswordValidator.checkSigningPassword(encodedPassword)

        prepare()

        // The certificate is read only after this verify, and it is translated and returned beside
        // the signature.
        lowLevel.verifyDigitalSignaturePassword(encodedPassword)

        val certificate = translator.fromBytes(lowLevel.readDigitalSignatureCertificate())

        // With SHA-256, algorithmId is 15 bytes and the digest 32, so the card signs a 51-byte
        // DigestInfo.
        val digestInfo = DigestInfo(algo.algorithmId(), translator.toBytes(digest))

        val signature = translator.fromBytes(lowLevel.signWithDigitalSignatureKey(digestInfo.encoded))

        // The digest is returned exactly as the caller passed it, not recomputed.
        return SigningResult(certificate, signature, digest, algo)
    }

    /**
     * Verifies the user authentication [password], then signs [digest] wrapped with the identifier
     * of [algo].
     */
    open suspend fun signDigestWithUserAuthenticationSecretKey(
        password: String, digest: Any?,
        algo: Digester,
    ): SigningResult {
        // The user authentication key takes the support-password encoding and check, the same pair
        // changeUserAuthenticationPassword uses.
        val encodedPassword = PasswordValidator.encodeSupportPassword(password)

        PasswordValidator.checkSupportPassword(encodedPassword)

        prepare()

        lowLevel.verifyUserAuthenticationPassword(encodedPassword)

        // The user authentication certificate and key stand in for the digital signature ones;
        // otherwise the steps match signDigestWithDigitalSignatureSecretKey.
        val certificate = translator.fromBytes(lowLevel.readUserAuthenticationCertificate())

        val digestInfo = DigestInfo(algo.algorithmId(), translator.toBytes(digest))

        val signature = translator.fromBytes(lowLevel.signWithUserAuthenticationKey(digestInfo.encoded))

        return SigningResult(certificate, signature, digest, algo)
    }

    /**
     * Every public operation calls this after its input checks and before its first
     * LowLevelStorage call; in TokenClient it selects the card application.
     */
    protected abstract suspend fun prepare()
}
