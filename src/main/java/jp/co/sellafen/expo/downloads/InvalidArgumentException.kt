/*
 * Coded error that puts "Invalid arguments: " before the caller's detail.
 */
package jp.co.sellafen.expo.downloads

import expo.modules.kotlin.exception.CodedException

internal class InvalidArgumentException(
    message: String
): CodedException(
    message = "Invalid arguments: $message"
)
