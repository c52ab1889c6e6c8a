/*
 * Sets up the application-wide React Native host, wrapped by Expo, with developer support and the
 * new architecture switched off and Hermes switched on. On startup it loads native libraries,
 * notifies Expo lifecycle listeners and initializes ChannelIO, and it forwards configuration
 * changes to Expo.
 */
package jp.co.sellafen

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import com.zoyi.channel.plugin.android.ChannelIO
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

class MainApplication : Application(), ReactApplication {
    /**
     * Built once per application. getReactNativeHost() returns this same instance on every call.
     */
    private val reactNativeHost: ReactNativeHost = ReactNativeHostWrapper(
        this,
        object : DefaultReactNativeHost(this) {
            // The native module packages are taken from the generated PackageList instead of being
            // listed by hand.
            override fun getPackages(): List<ReactPackage> = PackageList(this).getPackages()
            // The bundler resolves this virtual entry module to the app's JavaScript entry point.
            override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"
            override fun getUseDeveloperSupport(): Boolean = false
            override fun isNewArchEnabled(): Boolean = false
            override fun isHermesEnabled(): Boolean? = true
        }
    )

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    override fun getReactHost(): ReactHost {
        // The host is derived from the single cached reactNativeHost, so both host accessors share
        // one configuration.
        return ReactNativeHostWrapper.createReactHost(applicationContext, getReactNativeHost())
    }

    override fun onCreate() {
        super.onCreate()
        // SoLoader must be initialized before any native React code loads. Passing false means the
        // app is not using native exopackage.
        SoLoader.init(this, false)
        // Runs after SoLoader so that Expo lifecycle listeners can rely on native libraries.
        ApplicationLifecycleDispatcher.onApplicationCreate(this)
        // ChannelIO is initialized once, at application start.
        ChannelIO.initialize(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
    }
}
