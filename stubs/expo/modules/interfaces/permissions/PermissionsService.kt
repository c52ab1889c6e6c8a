// Stand-in for Expo's permissions service: answers with Android's real permission state
// ({status, granted, canAskAgain, expires}; asking again is never refused here), and asks the current activity for the permissions not
// yet granted, answering once the activity has its result.
package expo.modules.interfaces.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.facebook.react.modules.core.PermissionAwareActivity
import expo.modules.kotlin.Promise

class PermissionsService(private val context: Context, private val activity: () -> Activity?) : Permissions {
    override fun getPermissionsWithPromise(promise: Promise, vararg permissions: String) {
        promise.resolve(response(permissions))
    }

    override fun askForPermissionsWithPromise(promise: Promise, vararg permissions: String) {
        val missing = permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        val current = activity() as? PermissionAwareActivity
        if (missing.isEmpty() || current == null) {
            promise.resolve(response(permissions))
            return
        }
        current.requestPermissions(missing.toTypedArray(), REQUEST_CODE) { requestCode, _, _ ->
            if (requestCode == REQUEST_CODE) promise.resolve(response(permissions))
            requestCode == REQUEST_CODE
        }
    }

    private fun response(permissions: Array<out String>): Map<String, Any> {
        val granted = permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        // Never reports undetermined, which Expo gives for permissions not yet asked.
        return mapOf(
            "status" to if (granted) "granted" else "denied",
            "granted" to granted,
            "canAskAgain" to true,
            "expires" to "never",
        )
    }

    private companion object {
        const val REQUEST_CODE = 13
    }
}
