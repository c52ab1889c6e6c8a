/*
 * Turns JS-side arguments into the values the driver module works with, and guards calls that need
 * a stored reader session. Each helper that takes a promise rejects that promise itself on bad
 * input and returns null. A caller that gets null must leave the promise alone. A non-null result
 * leaves settling the promise to the caller.
 */
package jp.co.sellafen.verify.rn.driver

import android.util.Base64
import apdu.NfcReader
import apdu.ReaderSessionOption
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import digest.Digester
import app.storage.ConsentPreference

object DriverHelpers {
    // Rejects the promise when there is no session.
    fun requireSession(session: NfcReader?, promise: Promise): NfcReader? {
        if (session == null) {
            promise.reject("SessionNotFoundException", "Session not found.")
        }
        return session
    }

    fun parseDataGroups(args: ReadableMap): ConsentPreference {
        // Each absent key counts as false, so an empty map opts out of all four fields.
        return ConsentPreference(
            commonName = if (args.hasKey("commonName")) args.getBoolean("commonName") else false,
            address = if (args.hasKey("address")) args.getBoolean("address") else false,
            dateOfBirth = if (args.hasKey("dateOfBirth")) args.getBoolean("dateOfBirth") else false,
            gender = if (args.hasKey("gender")) args.getBoolean("gender") else false,
        )
    }

    fun parseTimeout(args: ReadableMap): ReaderSessionOption {
        // An absent key gives 60000.
        val timeout = if (args.hasKey("timeout")) args.getInt("timeout") else 60000
        return ReaderSessionOption(timeout = timeout)
    }

    /**
     * The checks run in this order, and the first failure rejects and returns, so the promise is
     * rejected at most once.
     */
    fun prepareHashRequest(session: NfcReader?, b64Data: String, hashAlgorithm: String, promise: Promise): Triple<NfcReader, ByteArray, Digester>? {
        if (session == null) {
            promise.reject("SessionNotFoundException", "Session not found.")
            return null
        }

        val data = try {
            Base64.decode(b64Data, Base64.DEFAULT)
        } catch (e: Exception) {
            promise.reject("InvalidDataException", e.message, e)
            return null
        }

        val digester = try {
            Digester.valueOf(hashAlgorithm)
        } catch (e: Exception) {
            promise.reject("InvalidHashAlgorithmException", e.message, e)
            return null
        }

        return Triple(session, data, digester)
    }
}
