// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is never
// turned on here.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    /**
     * React Native sets this in load(), which this object lacks.
     */
    @JvmStatic
    val fabricEnabled: Boolean = false
}
