package card.secure

/**
 * The card's public information does not start as expected.
 */
class InvalidResponseException : UnsupportedVersionException()
