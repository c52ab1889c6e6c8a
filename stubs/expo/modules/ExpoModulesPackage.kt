// Stand-in for Expo's React Native package: it creates the app's Expo modules with one AppContext,
// runs their OnCreate, passes activity results and new intents to their OnActivityResult and to the
// legacy listeners, and registers the native module through which JS calls their functions
// (NativeUnimoduleProxy.callMethod(moduleName, functionName, arguments)).
package expo.modules

import android.app.Activity
import android.content.Intent
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ViewManager
import expo.modules.core.interfaces.services.UIManager
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.KPromiseWrapper
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.exception.UnexpectedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.modules.OnActivityResultPayload
import expo.modules.kotlin.modules.call

class ExpoModulesPackage(private val modules: List<Class<out Module>>) : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val uiManager = UIManager()
        val appContext = AppContext(reactContext, listOf(uiManager))
        val definitions = modules.associate { type ->
            val module = type.getDeclaredConstructor().newInstance().apply { this.appContext = appContext }
            module.definition().let { it.name to it }
        }
        reactContext.addActivityEventListener(object : ActivityEventListener {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                val payload = OnActivityResultPayload(requestCode, resultCode, data)
                definitions.values.forEach { definition -> definition.onActivityResult.forEach { it(activity, payload) } }
                uiManager.listeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
            }

            override fun onNewIntent(intent: Intent) {
                // Modules' own OnNewIntent handlers are not called, unlike Expo, which delivers
                // new intents to them too.
                uiManager.listeners.forEach { it.onNewIntent(intent) }
            }
        })
        definitions.values.forEach { definition -> definition.onCreate.forEach { it() } }
        return listOf(NativeModulesProxy(definitions))
    }

    /**
     * No module views are registered, unlike Expo's package.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()

    class NativeModulesProxy(private val definitions: Map<String, ModuleDefinitionData>) : NativeModule {
        override fun getName() = "NativeUnimoduleProxy"

        /** Runs the function on the calling thread; what it throws rejects the promise. */
        @ReactMethod
        fun callMethod(moduleName: String, methodName: String, arguments: ReadableArray, promise: Promise) {
            val expoPromise = KPromiseWrapper(promise)
            try {
                val function = requireNotNull(definitions[moduleName]?.functions?.get(methodName)) {
                    "No function $moduleName.$methodName"
                }
                function.call(arguments.toArrayList(), expoPromise)
            } catch (e: CodedException) {
                expoPromise.reject(e)
            } catch (e: Throwable) {
                expoPromise.reject(UnexpectedException(e))
            }
        }
    }
}
