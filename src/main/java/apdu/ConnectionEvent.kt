/*
 * The enum has one constant, and its name is the event string itself.
 */
package apdu

/**
 * Reader events, forwarded to JS under their names.
 */
enum class ConnectionEvent {
    ConnectionEstablished
}
