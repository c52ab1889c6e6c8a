// Stand-in for Expo's ReactNativeHostWrapper: wraps the app's ReactNativeHost and passes its
// calls through; createReactHost makes the new architecture's ReactHost, which is never started.
package expo.modules

import android.app.Application
import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class ReactNativeHostWrapper(application: Application, private val host: ReactNativeHost) :
    ReactNativeHost(application) {
    override fun getPackages(): List<ReactPackage> = host.packages

    override fun getJSMainModuleName(): String = host.jsMainModuleName

    override fun getUseDeveloperSupport(): Boolean = host.useDeveloperSupport

    companion object {
        @JvmStatic
        fun createReactHost(context: Context, host: ReactNativeHost): ReactHost = object : ReactHost {}
    }
}
