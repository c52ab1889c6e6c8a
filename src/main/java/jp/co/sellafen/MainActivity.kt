/*
 * Starts the React Native component registered as "main" inside Expo's delegate wrapper, and
 * changes back-button handling on older Android releases.
 */
package jp.co.sellafen

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String = "main"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        ReactActivityDelegateWrapper(this, false, object : DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled) {})

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the window created there.
        setTheme(R.style.AppTheme)
        // The saved state is deliberately not passed on, so earlier view state is never restored
        // when the activity is recreated.
        super.onCreate(null)
    }

    override fun invokeDefaultOnBackPressed() {
        // On API 30 and below, back sends the task to the background instead of finishing the
        // activity. The default handling runs only when moveTaskToBack reports failure.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            if (!moveTaskToBack(false)) {
                super.invokeDefaultOnBackPressed()
            }
        } else {
            super.invokeDefaultOnBackPressed()
        }
    }
}
