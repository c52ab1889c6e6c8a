/*
 * React Native calls createNativeModules to get both modules, each built with the same application
 * context, and receives no view managers.
 */
package jp.co.sellafen.verify.rn

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import jp.co.sellafen.verify.rn.mock.VerifyMockModule

/**
 * Registers the card module and its mock with React Native.
 */
class VerifyPackage : ReactPackage {
    /**
     * The list has no condition, so both modules are always registered together.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(VerifyModule(reactContext), VerifyMockModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
