/*
 * Session settings; timeout is handed to IsoDep in milliseconds.
 */
package apdu

data class ReaderSessionOption(val timeout: Int = 60000)
