// Stand-in for Expo's CodedException family: an exception with a code for JS, by default made from
// the class name (ContentUriCreationException gives ERR_CONTENT_URI_CREATION).
package expo.modules.kotlin.exception

open class CodedException(code: String?, message: String?, cause: Throwable?) : Exception(message, cause) {
    constructor(message: String?, cause: Throwable? = null) : this(null, message, cause)

    val code: String = code ?: "ERR_" + javaClass.simpleName.removeSuffix("Exception")
        .replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").uppercase()
}

class UnexpectedException(cause: Throwable) : CodedException(cause.message, cause)

object Exceptions {
    class MissingActivity : CodedException("The current activity is no longer available")
}
