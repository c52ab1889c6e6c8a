package jp.co.sellafen

import android.os.Build
import android.os.Bundle
import bridge.ActivityDelegateWrapper
import com.facebook.react.ReactActivity
import com.facebook.react.defaults.a_2
import com.facebook.react.r_2
import delegates.BaseActivityDelegate

class MainActivity : ReactActivity() {
    override fun A(): String = "main"

    override fun z(): r_2 =
        ActivityDelegateWrapper(this, false, object : BaseActivityDelegate(this, A(), a_2.a()) {})

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies when the activity builds its
        // views.
        setTheme(R.style.AppTheme)
        // Null is passed instead of savedInstanceState, so saved state never reaches the
        // superclass.
        super.onCreate(null)
    }

    override fun a() {
        // On API 30 and lower, the superclass runs only if moving the task back fails.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            if (!moveTaskToBack(false)) {
                super.a()
            }
        } else {
            super.a()
        }
    }
}
