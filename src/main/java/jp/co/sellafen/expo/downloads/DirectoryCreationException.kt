/*
 * Coded error signalling that the downloads directory could not be created.
 */
package jp.co.sellafen.expo.downloads

import expo.modules.kotlin.exception.CodedException

internal class DirectoryCreationException : CodedException(
    message = "Failed to create downloads directory"
)
