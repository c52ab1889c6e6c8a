/*
 * Coded error signalling that the downloads output stream could not be opened.
 */
package jp.co.sellafen.expo.downloads

import expo.modules.kotlin.exception.CodedException

internal class OutputStreamCreationException : CodedException(
    message = "Failed to create downloads outputStream"
)
