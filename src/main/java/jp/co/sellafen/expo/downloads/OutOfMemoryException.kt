/*
 * Coded error signalling that a save failed because memory ran out.
 */
package jp.co.sellafen.expo.downloads

import expo.modules.kotlin.exception.CodedException

internal class OutOfMemoryException : CodedException(
  message = "Failed to save file due to out of memory"
)
