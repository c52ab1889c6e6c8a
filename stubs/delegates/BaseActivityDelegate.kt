// Stand-in for React Native's DefaultReactActivityDelegate: the activity's delegate for the main
// component, with the new architecture's flag it is given.
package delegates

import android.app.Activity
import com.facebook.react.r_2

abstract class BaseActivityDelegate(
    activity: Activity,
    mainComponentName: String,
    private val fabricEnabled: Boolean,
) : r_2(activity, mainComponentName)
