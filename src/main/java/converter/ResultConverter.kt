/*
 * Each public method maps one result type to a WritableMap through the private map helper, which
 * picks the put call from each value's runtime type. The three content methods share four entries
 * from common and add one content-specific key. They and signingResult return null for a null
 * input. readLimit always writes a type entry, and for Limited it also writes the remaining count.
 */
package converter

import android.util.Base64
import app.crypto.VerifiableDateOfBirthContent
import app.crypto.VerifiableInputSupportData
import app.crypto.VerifiableMyNumberContent
import app.crypto.VerifiablePersonalInfoContent
import app.storage.SigningResult
import card.secure.ReadLimit
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import digest.Digester

/**
 * Turns card results into maps for JS, keyed by the results' property names: byte arrays as
 * Base64 without line breaks, the hash algorithm by name, null as null.
 */
object ResultConverter {
    /**
     * Unlimited yields only type, so remainingRetries is absent from its map.
     */
    fun readLimit(limit: ReadLimit): WritableMap = when (limit) {
        ReadLimit.Unlimited -> map("type" to "Unlimited")
        is ReadLimit.Limited -> map("type" to "Limited", "remainingRetries" to limit.count)
    }

    /**
     * Unlike the content methods, this takes a non-null value and has no null path.
     */
    fun inputSupportData(data: VerifiableInputSupportData): WritableMap = with(data) {
        map(
            "verificationPublicKey" to verificationPublicKey,
            "authenticationPublicKey" to authenticationPublicKey,
            "authenticationSignature" to authenticationSignature,
            "digest" to digest,
            "hashAlgorithm" to hashAlgorithm,
            "contentSignature" to contentSignature,
            "myNumber" to myNumber,
            "personalInfo" to personalInfo,
        )
    }

    fun dateOfBirthContent(content: VerifiableDateOfBirthContent?): WritableMap? = content?.run {
        // The spread puts the four common entries first, then the content key.
        map(*common(verificationPublicKey, authenticationSignature, digest, hashAlgorithm), "dateOfBirthContent" to dateOfBirthContent)
    }

    fun myNumberContent(content: VerifiableMyNumberContent?): WritableMap? = content?.run {
        map(*common(verificationPublicKey, authenticationSignature, digest, hashAlgorithm), "myNumberContent" to myNumberContent)
    }

    fun personalInfoContent(content: VerifiablePersonalInfoContent?): WritableMap? = content?.run {
        map(*common(verificationPublicKey, authenticationSignature, digest, hashAlgorithm), "personalInfoContent" to personalInfoContent)
    }

    fun signingResult(result: SigningResult?): WritableMap? = result?.run {
        map("certificate" to certificate, "signature" to signature, "digest" to digest, "hashAlgorithm" to hashAlgorithm)
    }

    /**
     * Returns pairs for spreading into map, so the four shared keys are spelled in one place.
     */
    private fun common(verificationPublicKey: Any?, authenticationSignature: Any?, digest: Any?, hashAlgorithm: Digester) =
        arrayOf(
            "verificationPublicKey" to verificationPublicKey,
            "authenticationSignature" to authenticationSignature,
            "digest" to digest,
            "hashAlgorithm" to hashAlgorithm,
        )

    private fun map(vararg entries: Pair<String, Any?>): WritableMap = Arguments.createMap().apply {
        for ((key, value) in entries) {
            // Values are matched by type: a ByteArray holding 0x01 0x02 becomes "AQI=". Any type
            // not listed falls to toString and reaches JS as its string form.
            when (value) {
                null -> putNull(key)
                is ByteArray -> putString(key, Base64.encodeToString(value, Base64.NO_WRAP))
                is Digester -> putString(key, value.name)
                is Int -> putInt(key, value)
                else -> putString(key, value.toString())
            }
        }
    }
}
