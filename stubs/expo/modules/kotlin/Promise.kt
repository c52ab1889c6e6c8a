// Stand-in for Expo's Promise and its wrapper of React Native's promise: a function settles it
// once with a value, a coded exception, or a code and message.
package expo.modules.kotlin

import expo.modules.kotlin.exception.CodedException

interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String, message: String?, cause: Throwable?)

    fun reject(exception: CodedException) = reject(exception.code, exception.message, exception.cause)
}

class KPromiseWrapper(private val bridgePromise: com.facebook.react.bridge.Promise) : Promise {
    override fun resolve(value: Any?) = bridgePromise.resolve(value)

    override fun reject(code: String, message: String?, cause: Throwable?) = bridgePromise.reject(code, message, cause)
}
