/*
 * Coded error signalling that no activity could open the file.
 */
package jp.co.sellafen.expo.downloads

import expo.modules.kotlin.exception.CodedException

internal class FileOpenException : CodedException(
    message = "Failed to open file: No activity found to handle the intent",
)
