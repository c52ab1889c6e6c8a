/*
 * Exposes pedometer functions to JavaScript under the name "PSPedometer" and hands authorization
 * and data reads to a FitAuthModule built in OnCreate. Every function that touches manager relies
 * on OnCreate having run first. The permission functions go through the Expo permissions manager
 * and ask for activity recognition only on Android Q and later. The three query functions turn the
 * range string into a TimeRange and pass it, the start and end times and the promise to
 * manager.dataReader.
 */
package app.fit

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import expo.modules.core.interfaces.services.UIManager
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PedometerModule : Module() {
    /**
     * Accessing this before OnCreate assigns it throws UninitializedPropertyAccessException, so
     * the async functions depend on the module lifecycle order.
     */
    private lateinit var manager: FitAuthModule

    /**
     * Re-read on each access; requireNotNull throws IllegalArgumentException when the React
     * context is null instead of returning null.
     */
    private val context
        get() = requireNotNull(appContext.reactContext)
    override fun definition() = ModuleDefinition {
        Name("PSPedometer")
        OnCreate {
            this@PedometerModule.manager = FitAuthModule(appContext)
            // The same manager instance is unregistered in OnDestroy, so it must not be reassigned
            // while the module is alive. Both calls are skipped when the legacy module is absent.
            appContext.legacyModule<UIManager>()?.registerActivityEventListener(this@PedometerModule.manager)
        }
        OnDestroy {
            appContext.legacyModule<UIManager>()?.unregisterActivityEventListener(this@PedometerModule.manager)
        }

        AsyncFunction("isAvailable") { promise: Promise ->
            try {
                // Only the install check matters here: the lookup throws NameNotFoundException
                // when the fitness app is absent, which resolves false, while any other failure
                // rejects with the code GetPackageInfoFailed.
                this@PedometerModule.context.packageManager.getPackageInfo("com.google.android.apps.fitness",
                    PackageManager.GET_ACTIVITIES)
                promise.resolve(true)
            } catch (e: PackageManager.NameNotFoundException) {
                promise.resolve(false)
            } catch (e: Exception) {
                promise.reject("GetPackageInfoFailed", e.message, e)
            }
        }
        AsyncFunction("isAuthorized") { promise: Promise ->
            promise.resolve(manager.isAuthorized())
        }
        AsyncFunction("requestAuthorization") { promise: Promise ->
            manager.authorize(promise)
        }
        AsyncFunction("getPermissionsAsync") { promise: Promise ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Permissions.getPermissionsWithPermissionsManager(
                    appContext.permissions,
                    promise,
                    Manifest.permission.ACTIVITY_RECOGNITION,
                )
            } else {
                Permissions.getPermissionsWithPermissionsManager(
                    appContext.permissions,
                    promise
                )
            }
        }
        AsyncFunction("requestPermissionsAsync") { promise: Promise ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Permissions.askForPermissionsWithPermissionsManager(
                    appContext.permissions,
                    promise,
                    Manifest.permission.ACTIVITY_RECOGNITION,
                )
            } else {
                Permissions.askForPermissionsWithPermissionsManager(
                    appContext.permissions,
                    promise,
                )
            }
        }
        AsyncFunction("openAppSettings") { promise: Promise ->
            var success: Boolean
            // Any exception while resolving or starting the launch intent resolves false rather
            // than rejecting, so callers only ever receive a boolean.
            try {
                val intent = this@PedometerModule.context.packageManager.getLaunchIntentForPackage("com.google.android.apps.fitness")
                this@PedometerModule.context.startActivity(intent)
                success = true
            } catch (e: Exception) {
                success = false
            }
            promise.resolve(success)
        }
        AsyncFunction("disconnect") { promise: Promise ->
            manager.checkAuthorization(promise)
        }
        AsyncFunction("queryStepCount") { startTime: Long, endTime: Long, range: String ,promise: Promise ->
            val date = TimeRange.fromString(range)
            manager.dataReader.readSteps(startTime, endTime, date, promise);
        }
        AsyncFunction("queryDistance") { startTime: Long, endTime: Long, range: String ,promise: Promise ->
            val date = TimeRange.fromString(range)
            manager.dataReader.readDistance(startTime, endTime, date, promise);
        }
        AsyncFunction("queryCalorie") { startTime: Long, endTime: Long, range: String ,promise: Promise ->
            val date = TimeRange.fromString(range)
            manager.dataReader.readCalories(startTime, endTime, date, promise);
        }
    }

    companion object
}
