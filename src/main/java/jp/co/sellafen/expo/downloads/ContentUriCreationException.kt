/*
 * Coded error signalling that a content URI could not be created.
 */
package jp.co.sellafen.expo.downloads

import expo.modules.kotlin.exception.CodedException

internal class ContentUriCreationException : CodedException(
    message = "Failed to create content URI"
)
