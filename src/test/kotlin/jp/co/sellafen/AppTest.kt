/*
 * Checks that MainActivity starts under Robolectric with AppTheme and a React context bound to it.
 * It also checks that back press behaves per SDK level and that the random-values module resolves
 * a Base64 string of the requested length. Tests that force Build.VERSION.SDK_INT depend on
 * restoreSdk to put the value back.
 */
package jp.co.sellafen

import android.os.Build
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Read when the test instance is built, before any test forces the static field, so it holds
     * the SDK Robolectric chose.
     */
    private val sdk = Build.VERSION.SDK_INT

    /**
     * SDK_INT is a static field shared across the run; without this restore, the forced R would
     * carry into later tests.
     */
    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    @Test
    fun appStartsWithAppThemeAndItsModules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.style.AppTheme, activity.themeResId)
        val context = reactContext(activity)
        // The context's current activity must be this very instance.
        assertSame(activity, context.currentActivity)
        assertTrue("RNGetRandomValues" in context.nativeModules)
    }

    @Test
    fun backPressMovesTheTaskBackOnApi30AndLower() {
        // Forcing SDK_INT to R (API 30) before the activity is built makes back press take the API
        // 30-and-lower branch, which must leave the activity running.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backPressFallsToTheSuperclassAboveApi30() {
        // Runs at Robolectric's own SDK, which this test expects to be above 30, so back press
        // reaches the superclass and finishes the activity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun getRandomBase64ResolvesTheRequestedLength() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sent as 16.0 because the bridge hands numbers to native methods as doubles.
        val promise = reactContext(activity).invoke("RNGetRandomValues", "getRandomBase64", 16.0).await()
        // Decoding the resolved string must give back exactly the 16 bytes asked for.
        val bytes = android.util.Base64.decode(promise.value as String, android.util.Base64.NO_WRAP)
        assertEquals(16, bytes.size)
    }

    companion object {
        /**
         * The cast fails if the activity runs under any Application other than MainApplication.
         */
        fun reactContext(activity: MainActivity): ReactApplicationContext =
            (activity.application as MainApplication).reactNativeHost.reactContext
    }
}
