/*
 * Robolectric tests of the PSPedometer module through NativeUnimoduleProxy. Shadows set the device
 * state the module reads: an installed package and its launcher activity, the activity-recognition
 * permission, the result of the Google sign-in consent activity, data inserted into the Fitness
 * history client, and the active network. consent() must answer each requestAuthorization with an
 * activity result. Queries succeed only after a consent that returned an email.
 */
package jp.co.sellafen

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableArray
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PedometerTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val context = (activity.application as MainApplication).reactNativeHost.reactContext
    private val fit = "com.google.android.apps.fitness"
    /**
     * Query bounds go to the module as milliseconds in doubles, and bucket bounds come back the
     * same way.
     */
    private val day = TimeUnit.DAYS.toMillis(1)

    private fun call(function: String, vararg args: Any?): PromiseImpl =
        context.invoke("NativeUnimoduleProxy", "callMethod", "PSPedometer", function, args.toList())

    private fun value(function: String, vararg args: Any?) = call(function, *args).await().value

    private fun consent(resultCode: Int, data: Intent): PromiseImpl {
        val promise = call("requestAuthorization")
        val started = shadowOf(activity).nextStartedActivityForResult
        // The pair fails unless the module starts GoogleSignIn.ACTION_CONSENT with request code
        // 1001.
        assertEquals(listOf(GoogleSignIn.ACTION_CONSENT, 1001), listOf(started.intent.action, started.requestCode))
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        return promise.await()
    }

    @Test
    fun availabilityPermissionsAndSettingsFollowTheDevice() {
        assertEquals(false, value("isAvailable"))
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = fit })
        assertEquals(true, value("isAvailable"))
        // The installed package alone is not enough: openAppSettings stays false until one of its
        // activities answers MAIN with LAUNCHER.
        assertEquals(false, value("openAppSettings"))
        val main = ComponentName(fit, "$fit.Main")
        shadowOf(activity.packageManager).addActivityIfNotPresent(main)
        shadowOf(activity.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(true, value("openAppSettings"))

        assertEquals("denied", (value("getPermissionsAsync") as Map<*, *>)["status"])
        val request = call("requestPermissionsAsync")
        assertFalse(request.isSettled)
        // Order matters here. The shadow grants the permission before onRequestPermissionsResult
        // with request code 13 is delivered, so the later getPermissionsAsync also reads granted.
        // Until that callback, the request stays pending.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        activity.onRequestPermissionsResult(13, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, (request.await().value as Map<*, *>)["granted"])
        assertEquals("granted", (value("getPermissionsAsync") as Map<*, *>)["status"])
    }

    @Test
    fun authorizationFollowsConsent() {
        assertEquals(false, value("isAuthorized"))
        // A cancelled consent with status 12501 resolves false. Status 7 rejects NetworkError, and
        // an OK result without an email rejects AuthorizeFailed; only OK with an email authorizes.
        assertEquals(false, consent(Activity.RESULT_CANCELED, Intent().putExtra("statusCode", 12501)).value)
        assertEquals("NetworkError", consent(Activity.RESULT_CANCELED, Intent().putExtra("statusCode", 7)).code)
        assertEquals("AuthorizeFailed", consent(Activity.RESULT_OK, Intent()).code)
        assertEquals(true, consent(Activity.RESULT_OK, Intent().putExtra("email", "user@example.com")).value)
        assertEquals(true, value("isAuthorized"))
        // Once authorized, requestAuthorization resolves true with no consent result fed back.
        assertEquals(true, value("requestAuthorization"))
        assertEquals(true, value("disconnect"))
        assertEquals(false, value("isAuthorized"))
        assertEquals(true, consent(Activity.RESULT_OK, Intent().putExtra("email", "user@example.com")).value)
    }

    @Test
    fun queriesBucketRecordedPoints() {
        consent(Activity.RESULT_OK, Intent().putExtra("email", "user@example.com"))
        fun source(type: DataType, stream: String) =
            DataSource.Builder().setAppPackageName("com.watch").setDataType(type).setStreamName(stream).build()
        fun point(source: DataSource, start: Long, value: Number) = DataPoint(source, start, start + 60000, TimeUnit.MILLISECONDS, value)
        val steps = source(DataType.TYPE_STEP_COUNT_DELTA, "raw")
        // Day 0 gets raw steps 100 and 50 plus a user_input step of 999, and day 1 gets raw steps
        // 30. There is also one distance point and one calorie point, and every source belongs to
        // com.watch.
        Fitness.getHistoryClient(activity, GoogleSignIn.getAccountForExtension(activity, null)).insertData(DataSet(listOf(
            point(steps, 1000, 100), point(steps, 5000, 50), point(steps, day + 1000, 30),
            point(source(DataType.TYPE_STEP_COUNT_DELTA, "user_input"), 2000, 999),
            point(source(DataType.TYPE_DISTANCE_DELTA, "raw"), 3000, 1.5f), point(source(DataType.TYPE_CALORIES_EXPENDED, "raw"), 4000, 80.5f),
        )))
        fun query(function: String, range: String) = (value(function, 0.0, 2.0 * day, range) as ReadableArray).toArrayList()
        // Worked buckets: day 0 sums 100 + 50 = 150 and leaves out the 999 from the user_input
        // stream, and day 1 holds 30. Each bucket carries its bounds and the source package.
        assertEquals(listOf(
            mapOf("value" to 150.0, "source" to "com.watch", "start" to 0.0, "end" to day.toDouble()),
            mapOf("value" to 30.0, "source" to "com.watch", "start" to day.toDouble(), "end" to 2.0 * day),
        ), query("queryStepCount", "day"))
        assertEquals(query("queryStepCount", "day"), query("queryStepCount", "fortnight"))
        // One week bucket spans both days: 150 + 30 = 180.
        assertEquals(listOf(180.0), query("queryStepCount", "week").map { (it as Map<*, *>)["value"] })
        assertEquals(listOf(1.5), query("queryDistance", "month").map { (it as Map<*, *>)["value"] })
        assertEquals(listOf(80.5), query("queryCalorie", "year").map { (it as Map<*, *>)["value"] })

        value("disconnect")
        assertEquals("AuthorizeFailed", call("queryCalorie", 0.0, 2.0 * day, "day").await().code)
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // After disconnect there is neither an account nor a network, and the rejection is
        // NetworkError, so the network check wins.
        assertEquals("NetworkError", call("queryStepCount", 0.0, 2.0 * day, "day").await().code)
    }
}
