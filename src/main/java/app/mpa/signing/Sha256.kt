/*
 * Computes a byte array's SHA-256 digest with the standard MessageDigest.
 */
package app.mpa.signing

import java.security.MessageDigest

fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
