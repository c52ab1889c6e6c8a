/*
 * Robolectric tests of the RNVerify module against a SimulatedCard placed on the shadowed NFC
 * reader. session() enables NFC, places a card and opens reader session "s", and every later call
 * names that session. Results come back as ReadableMaps of Base64 strings. The tests compare them
 * with the card files and keys held in Cards and verify the RSA signatures. Rejections are checked
 * by code, and some carry a JSON message with a status.
 */
package jp.co.sellafen

import android.util.Base64
import cardsim.SimulatedCard
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import digest.Digester
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNfcAdapter
import java.security.PublicKey
import java.security.cert.CertificateFactory

@RunWith(RobolectricTestRunner::class)
class VerifyTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val context: ReactApplicationContext = (activity.application as MainApplication).reactNativeHost.reactContext
    private val nonce = "nonce".toByteArray()
    private val b64Nonce = b64(nonce)

    private fun b64(bytes: ByteArray?) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /**
     * Unlike the other tests, this invokes RNVerify directly rather than through
     * NativeUnimoduleProxy, and it awaits each call before returning.
     */
    private fun call(method: String, vararg args: Any?): PromiseImpl = context.invoke("RNVerify", method, *args).await()

    private fun map(method: String, vararg args: Any?) = call(method, *args).value as ReadableMap

    private fun session(card: SimulatedCard = Cards.card()): String {
        Cards.enableNfc(activity)
        SimulatedCard.place(card)
        call("createNewReaderSession", "s", mapOf("timeout" to 1000.0), null)
        return "s"
    }

    /**
     * Checks an RSA signature with SHA-256 over the nonce, unless other data is given; the
     * signature arrives in Base64.
     */
    private fun verifies(key: PublicKey, signature: String?, data: ByteArray = nonce) =
        Cards.verifies(key, "SHA256withRSA", data, Base64.decode(signature, Base64.DEFAULT))

    private fun certificateKey(b64: String?) =
        CertificateFactory.getInstance("X.509").generateCertificate(Base64.decode(b64, Base64.DEFAULT).inputStream()).publicKey

    @Test
    fun sessionsEventsAndNfcStatus() {
        val events = mutableListOf<Pair<String, Any?>>()
        // Records every device event with its payload, so the single() calls below fail unless
        // exactly one event was sent.
        context.addDeviceEventListener { name, data -> events += name to data }
        ShadowNfcAdapter.setNfcHardwareExists(false)
        assertEquals("NotSupported", call("getNFCStatus").value)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        Cards.enableNfc(activity, enabled = false)
        assertEquals("Disabled", call("getNFCStatus").value)
        val s = session()
        assertEquals("Enabled", call("getNFCStatus").value)
        // With event delivery on, the first card command on the session produces one
        // ConnectionEstablished event carrying the session id.
        call("enableReaderSessionOnEvent", s)
        map("getUserAuthenticationPasswordRemainingRetries", s)
        assertEquals("ConnectionEstablished", events.single().first)
        assertEquals(s, (events.single().second as ReadableMap).getString("sessionId"))
        // Closing resolves null. The session is then gone, so closing it again or using it rejects
        // SessionNotFoundException.
        assertEquals(null, call("closeReaderSession", s).value)
        assertEquals("SessionNotFoundException", call("closeReaderSession", s).code)
        assertEquals("SessionNotFoundException", call("getDigitalSignaturePasswordRemainingRetries", s).code)
    }

    @Test
    fun passwordsChangeAndCountRetries() {
        val s = session()
        call("changeDigitalSignaturePassword", s, Cards.SIGNING, "NEWPASS1")
        // Cards.SIGNING is no longer right after the first change, so this attempt fails. Its
        // message is JSON whose status gives the code and 4 retries left.
        val wrong = JSONObject(call("changeDigitalSignaturePassword", s, Cards.SIGNING, "NEWPASS2").message).getJSONObject("status")
        assertEquals("IncorrectPasswordRetryLimited", wrong.getString("code"))
        assertEquals(4, wrong.getInt("remainingRetries"))
        // Changing with the right old password succeeds and puts the count back at its limit of 5,
        // one above the 4 seen after the failure.
        call("changeDigitalSignaturePassword", s, "NEWPASS1", "NEWPASS2")
        val limit = map("getDigitalSignaturePasswordRemainingRetries", s)
        assertEquals(listOf("Limited", 5), listOf(limit.getString("type"), limit.getInt("remainingRetries")))

        call("changeUserAuthenticationPassword", s, Cards.AUTH, "1111")
        // The user authentication password fails in a different way: a plain
        // CommandExecutionException, with 2 retries left afterwards.
        assertEquals("CommandExecutionException", call("changeUserAuthenticationPassword", s, Cards.AUTH, "2222").code)
        assertEquals(2, map("getUserAuthenticationPasswordRemainingRetries", s).getInt("remainingRetries"))
        assertEquals(false, call("changeUserAuthenticationPassword", s, "1111", "2222").isRejected)
    }

    @Test
    fun inputSupportReadsReturnTheCardsFields() {
        val s = session()
        val myNumber = b64(Cards.filesB[1])
        // personalInfo is file 2 of the B files, cut or zero-padded to 705 bytes, while myNumber
        // is file 1 whole.
        val personalInfo = b64(Cards.filesB[2]!!.copyOf(705))
        val reads = listOf(
            Triple("readAllDataWithPassword", Cards.SUPPORT, listOf(myNumber, personalInfo)),
            Triple("readMyNumberWithPassword", Cards.SUPPORT, listOf(myNumber, null)),
            Triple("readMyNumberWithVerificationNumberA", Cards.NUMBER_A, listOf(myNumber, null)),
            Triple("readPersonalInfoWithPassword", Cards.SUPPORT, listOf(null, personalInfo)),
            Triple("readPersonalInfoWithVerificationNumberB", Cards.NUMBER_B, listOf(null, personalInfo)),
        )
        // Each read fills only its own fields and leaves the other null. Every read returns the
        // SHA-256 of the nonce, the echoed algorithm, the public key from file 7, and a signature
        // over the nonce that keyB's public key verifies.
        for ((method, password, fields) in reads) {
            val data = map(method, s, password, b64Nonce, "SHA256")
            assertEquals(method, fields, listOf(data.getString("myNumber"), data.getString("personalInfo")))
            assertEquals(b64(Digester.SHA256.hash(nonce)), data.getString("digest"))
            assertEquals("SHA256", data.getString("hashAlgorithm"))
            assertEquals(b64(Cards.filesB[7]), data.getString("authenticationPublicKey"))
            assertTrue(verifies(Cards.keyB.public, data.getString("authenticationSignature")))
        }
    }

    @Test
    fun contentReadsReturnTheCardsContents() {
        val s = session()
        val reads = listOf(
            Triple("readDateOfBirthContentWithDateOfBirthPassword", Cards.BIRTH_DATE, "dateOfBirthContent" to Cards.filesA[4]),
            Triple("readMyNumberContentWithVerificationNumberA", Cards.NUMBER_A, "myNumberContent" to Cards.filesA[2]!!.copyOf(5005)),
            Triple("readPersonalInfoContentWithVerificationNumberB", Cards.NUMBER_B, "personalInfoContent" to Cards.filesA[5]!!.copyOf(1504)),
        )
        for ((method, password, content) in reads) {
            val data = map(method, s, password, b64Nonce, "SHA512")
            assertEquals(method, b64(content.second), data.getString(content.first))
            assertEquals(b64(Cards.filesA[3]), data.getString("verificationPublicKey"))
            // These reads ask for SHA512, so the signature over the nonce is checked as
            // SHA512withRSA with keyA.
            assertTrue(Cards.verifies(Cards.keyA.public, "SHA512withRSA", nonce, Base64.decode(data.getString("authenticationSignature"), 0)))
        }
    }

    @Test
    fun signingMethodsSignWithEitherKey() {
        val s = session()
        val digest = b64(Digester.SHA256.hash(nonce))
        val signs = listOf(
            Triple("signDataWithDigitalSignatureSecretKey", Cards.SIGNING, b64Nonce),
            Triple("signDataWithUserAuthenticationSecretKey", Cards.AUTH, b64Nonce),
            Triple("signDigestWithDigitalSignatureSecretKey", Cards.SIGNING, digest),
            Triple("signDigestWithUserAuthenticationSecretKey", Cards.AUTH, digest),
        )
        // Data methods take the nonce and digest methods take its SHA-256, yet both report the
        // same digest and a signature over the nonce. The certificate returned depends on which
        // password was used.
        for ((method, password, input) in signs) {
            val result = map(method, s, password, input, "SHA256")
            val certificate = if (password == Cards.AUTH) Cards.authCertificate else Cards.signCertificate
            assertEquals(method, b64(certificate), result.getString("certificate"))
            assertEquals(digest, result.getString("digest"))
            assertTrue(method, verifies(certificateKey(result.getString("certificate")), result.getString("signature")))
        }
    }

    @Test
    fun consentAndRevocationAreSignedXml() {
        val s = session()
        // True gives 1 and false gives 0, and the element with no key in the map is 0. The XML
        // puts the four elements in its own fixed order, whatever the map's order.
        val preference = mapOf("address" to true, "gender" to true, "commonName" to false)
        val consent = String(Base64.decode(call("createConsentApplication", s, Cards.SIGNING, "svc", "sp", preference).value as String, 0))
        assertTrue(consent.contains("<利用者同意情報><住所>1</住所><氏名>0</氏名><生年月日>0</生年月日><性別>1</性別></利用者同意情報>"))
        assertTrue(consent.contains("<サービスID>svc</サービスID><サービス事業者ID>sp</サービス事業者ID>"))
        val revocation = String(Base64.decode(call("createRevocationApplication", s, Cards.SIGNING, "svc", "sp").value as String, 0))
        for (xml in listOf(consent, revocation)) {
            // Kotlin's Regex dot does not match line breaks, so these finds need each element on
            // one line; the greedy .* runs to the last closing tag on that line.
            val signature = Regex("<Signature>.*</Signature>").find(xml)!!.value
            val signedInfo = Regex("<SignedInfo>.*</SignedInfo>").find(signature)!!.value
            // The digest covers the text after the XML declaration's line with the whole Signature
            // element cut out. The signature covers the SignedInfo bytes exactly as written.
            val document = xml.substringAfter("?>\n").replace(signature, "")
            val digestValue = Regex("<DigestValue>(.*)</DigestValue>").find(signedInfo)!!.groupValues[1]
            assertEquals(b64(Digester.SHA256.hash(document.toByteArray())), digestValue)
            val signatureValue = Regex("<SignatureValue>(.*)</SignatureValue>").find(signature)!!.groupValues[1]
            assertTrue(verifies(Cards.signKey.public, signatureValue, signedInfo.toByteArray()))
        }
        assertTrue(revocation.contains("<利用者同意取消申請情報><申請書>"))
    }

    @Test
    fun errorsAnswerWithTheirCodes() {
        val s = session()
        // In order: an unknown session id, a nonce of "A", the MD5 algorithm, password "12345" for
        // a read, and "short" as the old signing password.
        val codes = listOf(
            call("readAllDataWithPassword", "none", Cards.SUPPORT, b64Nonce, "SHA256"),
            call("readAllDataWithPassword", s, Cards.SUPPORT, "A", "SHA256"),
            call("readAllDataWithPassword", s, Cards.SUPPORT, b64Nonce, "MD5"),
            call("readAllDataWithPassword", s, "12345", b64Nonce, "SHA256"),
            call("changeDigitalSignaturePassword", s, "short", "NEWPASS1"),
        ).map { it.code }
        assertEquals(listOf("SessionNotFoundException", "InvalidDataException", "InvalidHashAlgorithmException",
            "IncorrectPasswordFormatException", "IncorrectPasswordFormatException"), codes)
        // NFC is turned off after the session opened, so the next card call rejects
        // ReaderSessionException with a JSON message whose code is NFCAdapterDisabled.
        Cards.enableNfc(activity, enabled = false)
        val closed = call("readAllDataWithPassword", s, Cards.SUPPORT, b64Nonce, "SHA256")
        assertEquals("ReaderSessionException", closed.code)
        assertEquals("NFCAdapterDisabled", JSONObject(closed.message).getString("code"))
        // setDialogMessage still resolves null with NFC off.
        assertNull(call("setDialogMessage", s, "message").value)
    }
}
