/*
 * Exercises the RNVerifyMock module through the React context. It checks that reader sessions are
 * built from the maps JavaScript would send. It also checks that session events reach device
 * events until the session closes, and that exceptions map to promise rejection codes. session
 * reaches the module's private getSessions by reflection to read what a call stored.
 */
package jp.co.sellafen

import apdu.ApduStatusException
import apdu.ReaderSessionException
import apdu.ResultCode
import card.secure.InvalidArgumentException
import card.secure.UnsupportedVersionException
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import jp.co.sellafen.verify.rn.mock.driver.DriverMockModule
import jp.co.sellafen.verify.rn.mock.driver.ErrorReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import vl.ReaderSession
import wl.PersonalInfo
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class MockTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val context = (activity.application as MainApplication).reactNativeHost.reactContext
    /**
     * The cast fails unless the registered RNVerifyMock module is a DriverMockModule.
     */
    private val module = context.nativeModules["RNVerifyMock"] as DriverMockModule

    private fun call(method: String, vararg args: Any?) = context.invoke("RNVerifyMock", method, *args)

    @Suppress("UNCHECKED_CAST")
    private fun session(id: String) = (DriverMockModule::class.java.getDeclaredMethod("getSessions")
        .apply { isAccessible = true }.invoke(module) as Map<String, ReaderSession>)[id]

    @Test
    fun sessionsHoldTheConfigJsGave() {
        // Numbers arrive as Doubles, as they would from JavaScript. The seed comes as a string
        // because 9007199254740993 is 2^53 + 1, beyond what a Double holds exactly.
        val config = mapOf(
            "sdkConfig" to mapOf("tenantID" to "tenant"),
            "digitalSignatureKeySeed" to "9007199254740993",
            "certNotBefore" to 86400000.0,
            "myNumber" to 123456789012.0,
            "personalInfo" to mapOf("commonName" to "Name", "gender" to 2.0),
            "inputSupportPassword" to "1234",
        )
        call("createNewReaderSession", "a", null, config).await()
        val built = session("a")!!.config
        assertNotNull(built.sdkConfig)
        assertEquals(9007199254740993L, built.digitalSignatureKeySeed)
        // 86400000 ms since the epoch becomes a LocalDateTime in the system time zone; the absent
        // certNotAfter stays null.
        assertEquals(LocalDateTime.ofInstant(Instant.ofEpochMilli(86400000), ZoneId.systemDefault()), built.certNotBefore)
        assertNull(built.certNotAfter)
        // The Double 123456789012.0 must arrive as the Long 123456789012.
        assertEquals(123456789012L, built.myNumber)
        // The missing address becomes an empty string, and gender code 2 means FEMALE.
        assertEquals(listOf("Name", "", PersonalInfo.Gender.FEMALE), built.personalInfo.run { listOf(commonName, address, gender) })
        assertEquals("1234", built.inputSupportPassword)

        // An empty sdkConfig map gives null, context is the React context, and an unknown gender
        // code such as 7 gives UNKNOWN.
        call("createNewReaderSession", "b", null, mapOf("sdkConfig" to mapOf<String, Any>(), "personalInfo" to mapOf("gender" to 7.0))).await()
        assertNull(session("b")!!.config.sdkConfig)
        assertEquals(context, session("b")!!.config.context)
        assertEquals(PersonalInfo.Gender.UNKNOWN, session("b")!!.config.personalInfo.gender)

        // A null config map stores a null config.
        call("createNewReaderSession", "c", null, null).await()
        assertNull(session("c")!!.config)
        // A non-numeric seed throws NumberFormatException from the call itself, before any promise
        // is involved.
        assertThrows(NumberFormatException::class.java) {
            call("createNewReaderSession", "d", null, mapOf("digitalSignatureKeySeed" to "seed"))
        }
    }

    @Test
    fun eventsAndCloseFollowTheSession() {
        val events = mutableListOf<Pair<String, Any?>>()
        // Records every device event the module emits, as a name paired with its payload.
        context.addDeviceEventListener { name, data -> events += name to data }
        call("createNewReaderSession", "a", null, null).await()
        val session = session("a")!!
        // Turning events on resolves with null.
        assertNull(call("enableReaderSessionOnEvent", "a").await().value)
        // Firing an event on the session's listener emits a device event named after it, with the
        // session id in the payload.
        session.eventListener.onEvent(ReaderSession.ConnectionEvent.ConnectionEstablished)
        assertEquals("ConnectionEstablished", events.single().first)
        assertEquals("a", (events.single().second as ReadableMap).getString("sessionId"))

        // Closing with an error message still resolves rather than rejects, and marks the session
        // closed.
        assertFalse(call("closeReaderSessionWithError", "a", "bye").await().isRejected)
        assertTrue(session.isClosed)
        // Events after close are dropped, so the count stays at one.
        session.eventListener.onEvent(ReaderSession.ConnectionEvent.ConnectionEstablished)
        assertEquals(1, events.size)
        // The closed session is also removed, so closing it again rejects with
        // SessionNotFoundException.
        assertNull(session("a"))
        assertEquals("SessionNotFoundException", call("closeReaderSession", "a").code)
        // Turning events on for a missing session still resolves with null.
        assertNull(call("enableReaderSessionOnEvent", "a").await().value)
    }

    @Test
    fun errorReporterAnswersEachCode() {
        // Builds a promise and lets ErrorReporter reject it, so its code and message can be read.
        fun reject(e: Exception) = PromiseImpl().also { ErrorReporter.reject(e, it) }
        assertEquals("UnsupportedVersionException", reject(UnsupportedVersionException()).code)
        // InvalidArgumentException maps to IncorrectPasswordFormatException.
        assertEquals("IncorrectPasswordFormatException", reject(InvalidArgumentException("x")).code)
        // Reader errors carry their code inside a JSON message.
        val reader = reject(ReaderSessionException(ReaderSessionException.ErrorCode.TagLost))
        assertEquals("TagLost", JSONObject(reader.message).getString("code"))
        // A card status error becomes CommandExecutionException with the status in a JSON message;
        // AuthCodeLocked appears there as Unknown.
        val command = reject(ApduStatusException(ResultCode.CommandStatus.AuthCodeLocked))
        assertEquals("CommandExecutionException", command.code)
        assertEquals("Unknown", JSONObject(command.message).getJSONObject("status").getString("code"))
        // Any other exception falls to UnknownException.
        assertEquals("UnknownException", reject(IllegalStateException("x")).code)
    }
}
