package card.secure

/**
 * The card answered its header read with an unexpected tag.
 */
class CardException : UnsupportedVersionException()
