// Stand-in for Expo's ReactNativeHostWrapper: wraps the app's ReactNativeHost (j0_2) and passes
// its calls through; createHost makes the new architecture's ReactHost (w_2), which is never started.
package bridge

import android.app.Application
import android.content.Context
import com.facebook.react.ReactPackage
import com.facebook.react.j0_2
import com.facebook.react.w_2

class HostWrapper(application: Application, private val host: j0_2) : j0_2(application) {
    override fun getPackages(): List<ReactPackage> = host.packages

    override fun getJSMainModuleName(): String = host.jsMainModuleName

    override fun l(): Boolean = host.l()

    companion object {
        @JvmStatic
        fun createHost(context: Context, host: j0_2): w_2 = object : w_2 {}
    }
}
