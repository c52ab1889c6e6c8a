/*
 * Robolectric tests of the MPA module, called through NativeUnimoduleProxy. Each signing call
 * starts another app's LaunchActivity for a result. The test stands in for that app by handing
 * back a result intent built by extras(). The promise settles only after that result arrives, so
 * result() pairs each sign() with receiveResult on the intent it started.
 */
package jp.co.sellafen

import android.app.Activity
import android.content.Intent
import android.util.Base64
import app.mpa.signing.DigestPrefix
import app.mpa.signing.sha256
import com.facebook.react.bridge.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import status.MpaStatus

@RunWith(RobolectricTestRunner::class)
class MpaTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val context = (activity.application as MainApplication).reactNativeHost.reactContext
    private val items = listOf("AQID", "BAUG")

    private fun sign(function: String = "signDataListWithDigitalSignatureSecretKey"): PromiseImpl =
        context.invoke("NativeUnimoduleProxy", "callMethod", "MPA", function, listOf(items))

    private fun result(resultCode: Int, data: Intent?): PromiseImpl {
        val promise = sign()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
        return promise.await()
    }

    /**
     * The status goes in the "resultCode" extra, apart from the activity result code. The default
     * 0 is what the success test sends back, and the resolved map leaves this extra out.
     */
    private fun extras(status: Int = 0) = Intent().putStringArrayListExtra("signature", arrayListOf("c2ln"))
        .putExtra("certificate", "Y2VydA==").putExtra("digitalCertificateType", "1").putExtra("resultCode", status)

    @Test
    fun bothFunctionsLaunchTheStateAppAndResolveItsResult() {
        // Expected hash extra: each item is decoded, and DigestPrefix bytes go before its SHA-256.
        // Base64.DEFAULT ends every encoding with a newline, so the comma-joined string carries
        // those newlines too.
        val hash = items.joinToString(",") {
            Base64.encodeToString(DigestPrefix.bytes() + sha256(Base64.decode(it, 0)), Base64.DEFAULT)
        }
        for ((function, mode, sequence) in listOf(
            Triple("signDataListWithDigitalSignatureSecretKey", "1", "1"),
            Triple("signDataListWithUserAuthenticateSecretKey", "2", "2"),
        )) {
            val promise = sign(function)
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals("jp.go.cas.mpa.presentation.view.login.LaunchActivity", started.component!!.className)
            assertEquals(Intent.FLAG_INCLUDE_STOPPED_PACKAGES, started.flags)
            assertEquals(listOf(mode, sequence, "3", "1", hash), listOf("mode", "apsequence", "availableVersion", "spJpki", "hash").map { started.getStringExtra(it) })
            assertFalse(promise.isSettled)
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, extras())
            assertEquals(mapOf("signature" to listOf("c2ln"), "certificate" to "Y2VydA==", "digitalCertificateType" to "1"), promise.await().value)
        }
    }

    @Test
    fun failuresRejectWithTheirCodes() {
        assertEquals("E_ACTIVITY_CANCELLED", result(Activity.RESULT_CANCELED, extras()).code)
        assertEquals("E_INVALID_INTENT_DATA", result(Activity.RESULT_OK, null).code)
        assertEquals("E_INVALID_INTENT_DATA", result(Activity.RESULT_OK, extras().apply { removeExtra("certificate") }).code)
        // Each MpaStatus entry, in declaration order, is sent by its code and must reject with the
        // code at the same place in the list below.
        val codes = MpaStatus.entries.map { result(Activity.RESULT_OK, extras(it.code)).code }
        assertEquals(listOf("OTHER", "USAGE_LIMIT", "SESSION_EXPIRED", "AUTHENTICATION", "VERSION", "SEQUENCE", "WHITE_LIST",
            "CANCEL", "PASSWORD_LOCK").map { "E_MPA_$it" }, codes)
        assertEquals("E_MPA_UNKNOWN", result(Activity.RESULT_OK, extras(42)).code)

        // A second call while the first still waits rejects at once and leaves the first pending.
        val pending = sign()
        assertEquals("E_ACTIVITY_ALREADY_STARTED", sign().await().code)
        assertFalse(pending.isSettled)
    }

    @Test
    fun aMissingStateAppRejectsNotFound() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, and nothing here installs the target app.
        shadowOf(activity.application).checkActivities(true)
        assertEquals("E_ACTIVITY_NOT_FOUND", sign().await().code)
    }
}
