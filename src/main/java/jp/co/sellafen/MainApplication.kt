package jp.co.sellafen

import android.app.Application
import android.content.res.Configuration
import bridge.HostWrapper
import bridge.LifecycleDispatcher
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.b_2
import com.facebook.react.j0_2
import com.facebook.react.l_2
import com.facebook.react.t_2
import com.facebook.react.w_2
import com.facebook.soloader.SoLoader
import com.zoyi.channel.plugin.android.ChannelIO

class MainApplication : Application(), t_2 {
    /**
     * Built once per application. a() returns this same instance on every call.
     */
    private val reactNativeHost: j0_2 = HostWrapper(
        this,
        object : b_2(this) {
            override fun getPackages(): List<ReactPackage> = l_2(this).a()
            // The JS main module name is returned as this fixed path string.
            override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"
            override fun l(): Boolean = false
            override fun f(): Boolean = false
            override fun k(): Boolean? = true
        }
    )

    override fun a(): j0_2 = reactNativeHost

    override fun b(): w_2 {
        return HostWrapper.createHost(applicationContext, a())
    }

    /**
     * Order matters: the superclass runs first, then SoLoader, then the lifecycle dispatcher, then
     * ChannelIO.
     */
    override fun onCreate() {
        super.onCreate()
        SoLoader.m(this, false)
        LifecycleDispatcher.onApplicationCreate(this)
        ChannelIO.initialize(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes are forwarded only after the framework has applied them.
        LifecycleDispatcher.onConfigurationChanged(this, newConfig)
    }
}
