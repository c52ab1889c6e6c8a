/*
 * Prints its findings rather than asserting them, so it passes unless a call throws. Run it to see
 * the module list and one random value; -Dlength changes the byte count.
 */
package jp.co.sellafen

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start example: starts the application and MainActivity under Robolectric, prints the
 * registered native modules and what RNGetRandomValues.getRandomBase64 returns for the length in
 * the system property "length" (16 by default).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val context = (activity.application as MainApplication).reactNativeHost.reactContext
        println("Native modules: " + context.nativeModules.keys.joinToString(", "))
        // Sent as a Double because numbers from JavaScript reach native methods as doubles. A
        // non-numeric property throws NumberFormatException here.
        val length = System.getProperty("length", "16").toDouble()
        val promise = context.invoke("RNGetRandomValues", "getRandomBase64", length).await()
        // toInt prints the length as 16 rather than 16.0.
        println("RNGetRandomValues.getRandomBase64(${length.toInt()}) = ${promise.value}")
    }
}
