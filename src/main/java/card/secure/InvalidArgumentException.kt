/*
 * Declares an IllegalArgumentException subtype that carries only a message.
 */
package card.secure

class InvalidArgumentException(message: String) : IllegalArgumentException(message)
