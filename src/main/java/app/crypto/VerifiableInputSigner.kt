/*
 * Runs one shared sequence behind five public entry points. Each entry point encodes and checks a
 * secret, lets the subclass prepare the session, sends the secret over lowLevel, then calls
 * buildSupportData. buildSupportData reads keys, has the session sign a DigestInfo, and reads the
 * remaining fields. The entry points differ only in which secret they handle and which of the two
 * optional fields are read. The check runs before prepareSession and the send, so input that fails
 * it never reaches the session.
 */
package app.crypto

import digest.Digester
import encoding.DigestInfo
import lowlevel.LowLevelSession
import translation.KeyTranslator

public abstract class VerifiableInputSigner(
  protected val lowLevel: LowLevelSession,
  private val translator: KeyTranslator,
) {

  /**
   * Each entry point calls this after the secret is checked and before it is sent; subclasses use
   * lowLevel here.
   */
  protected abstract suspend fun prepareSession()

  public suspend fun signWithSupportPassword(
    password: String,
    data: Any,
    digester: Digester,
  ): VerifiableInputSupportData {
    val encodedPassword: String = PasswordValidator.encodeSupportPassword(password)
    // This checks the encoded form, not the raw input, and a failure here leaves the session
    // untouched.
    PasswordValidator.checkSupportPassword(encodedPassword)

    prepareSession()
    lowLevel.sendSupportPassword(encodedPassword)

    return buildSupportData(data, digester, withMyNumber = true, withPersonalInfo = true)
  }

  /**
   * Same flags as signWithVerificationNumberA: my number is read, personal info is not.
   */
  public suspend fun signWithSupportPasswordNoContent(
    password: String,
    data: Any,
    digester: Digester,
  ): VerifiableInputSupportData {
    val encodedPassword: String = PasswordValidator.encodeSupportPassword(password)
    PasswordValidator.checkSupportPassword(encodedPassword)

    prepareSession()
    lowLevel.sendSupportPassword(encodedPassword)

    return buildSupportData(data, digester, withMyNumber = true, withPersonalInfo = false)
  }

  public suspend fun signWithVerificationNumberA(
    verificationNumber: String,
    data: Any,
    digester: Digester,
  ): VerifiableInputSupportData {
    val encodedNumber: String = PasswordValidator.encodeVerificationNumberA(verificationNumber)
    PasswordValidator.checkVerificationNumberA(encodedNumber)

    prepareSession()
    lowLevel.sendVerificationNumberA(encodedNumber)

    return buildSupportData(data, digester, withMyNumber = true, withPersonalInfo = false)
  }

  /**
   * Same flags as signWithVerificationNumberB: personal info is read, my number is not.
   */
  public suspend fun signWithSupportPasswordWithContent(
    password: String,
    data: Any,
    digester: Digester,
  ): VerifiableInputSupportData {
    val encodedPassword: String = PasswordValidator.encodeSupportPassword(password)
    PasswordValidator.checkSupportPassword(encodedPassword)

    prepareSession()
    lowLevel.sendSupportPassword(encodedPassword)

    return buildSupportData(data, digester, withMyNumber = false, withPersonalInfo = true)
  }

  public suspend fun signWithVerificationNumberB(
    verificationNumber: String,
    data: Any,
    digester: Digester,
  ): VerifiableInputSupportData {
    val encodedNumber: String = PasswordValidator.encodeVerificationNumberB(verificationNumber)
    PasswordValidator.checkVerificationNumberB(encodedNumber)

    prepareSession()
    lowLevel.sendVerificationNumberB(encodedNumber)

    return buildSupportData(data, digester, withMyNumber = false, withPersonalInfo = true)
  }

  private suspend fun buildSupportData(
    data: Any,
    digester: Digester,
    withMyNumber: Boolean,
    withPersonalInfo: Boolean,
  ): VerifiableInputSupportData {
    // The digest covers translator.toBytes(data), and digest returns this same digest rather
    // than a card signature.
    val digest: ByteArray = digester.hash(translator.toBytes(data))
    // Both public keys are read in this order before the signing command is sent.
    val verificationPublicKey: Any = translator.fromBytes(lowLevel.readResponse())
    val authenticationPublicKey: Any = translator.fromBytes(lowLevel.readPublicKey())

    // The digest is wrapped with the digester's algorithm id, and the session's reply to this
    // command becomes authenticationSignature.
    val digestInfo: ByteArray = DigestInfo(digester.algorithmId(), digest).encoded
    val authenticationSignature = translator.fromBytes(lowLevel.sendSignature(digestInfo))

    val signedDigest: Any = translator.fromBytes(digest)
    val contentSignature: Any = translator.fromBytes(lowLevel.readContentSignature())

    // When a flag is false the read call is skipped entirely, so no command is issued and the
    // field is null.
    val myNumber: Any? = if (withMyNumber) {
      translator.fromBytes(lowLevel.readMyNumber())
    } else null

    val personalInfo: Any? = if (withPersonalInfo) {
      translator.fromBytes(lowLevel.readPersonalInfo())
    } else null

    return VerifiableInputSupportData(
      verificationPublicKey = verificationPublicKey,
      authenticationPublicKey = authenticationPublicKey,
      authenticationSignature = authenticationSignature,
      digest = signedDigest,
      hashAlgorithm = digester,
      contentSignature = contentSignature,
      myNumber = myNumber,
      personalInfo = personalInfo,
    )
  }
}
