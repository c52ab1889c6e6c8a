// Stand-in for Expo's AppContext: what a module reaches of the app (the current activity, the React
// context, the permissions manager, the legacy modules).
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.interfaces.permissions.Permissions
import expo.modules.interfaces.permissions.PermissionsService

class AppContext(private val context: ReactApplicationContext, val legacyModules: List<Any>) {
    val currentActivity: Activity?
        get() = context.currentActivity

    val reactContext: Context?
        get() = context

    /**
     * Always a PermissionsService here; Expo's AppContext looks it up among its legacy modules.
     */
    val permissions: Permissions? = PermissionsService(context) { context.currentActivity }

    inline fun <reified T> legacyModule(): T? = legacyModules.filterIsInstance<T>().firstOrNull()
}
