// Stand-in for Expo's legacy CodedException (expo-modules-core's errors package).
package expo.modules.core.errors

open class CodedException(val code: String, message: String?, cause: Throwable?) : Exception(message, cause)
