package card.secure

/**
 * The card's application is not one this app can read. ErrorReporter reports it to JS as
 * UnsupportedVersionException.
 */
open class UnsupportedVersionException(message: String = "対応していないカードです。") : Exception(message)
