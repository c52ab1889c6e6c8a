// Stand-in for React Native's DefaultReactActivityDelegate: the activity's delegate for the main
// component, with the new architecture's flag it is given.
package com.facebook.react.defaults

import android.app.Activity
import com.facebook.react.ReactActivityDelegate

abstract class DefaultReactActivityDelegate(
    activity: Activity,
    mainComponentName: String,
    private val fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
