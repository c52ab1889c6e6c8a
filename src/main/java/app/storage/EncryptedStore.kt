package app.storage

import app.crypto.PasswordValidator
import consent.ConsentApplication
import datetime.DateTime
import digest.Digester
import encoding.Signer
import lowlevel.LowLevelStorage
import translation.KeyTranslator
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Subclasses implement prepare(); every public operation here reaches it before its first
 * low-level storage call.
 */
abstract class EncryptedStore(
    protected val lowLevel: LowLevelStorage,
    private val translator: KeyTranslator,
) {
    /**
     * Normalizes and checks [key] and [value], then puts [key] into and
     * deletes [value] from the low-level storage.
     *
     * @param key Key to store.
     * @param value Value to store.
     */
    open suspend fun store(key: String, value: String) {
        val p = PasswordValidator

        // Keys headed for put are hashed, uppercased and checked as signing passwords. Keys headed
        // for erase, as in remove, are only hashed and checked as user passwords. Keep these
        // pairings the same across methods.
        val j1 = p.encodeSigningPassword(key)
        val j2 = p.encodeSupportPassword(value)

        p.checkSigningPassword(j1)
        p.checkSigningPassword(j2)

        // Both inputs are hashed and validated before prepare() runs, so prepare() always follows
        // the checks.
        prepare()

        lowLevel.put(j1)
        lowLevel.delete(j2)
    }

    /**
     * Checks [seckey] and [pubkey], then erases and discards them in the
     * low-level storage.
     */
    open suspend fun remove(seckey: String, pubkey: String) {
        val p = PasswordValidator

        val j1 = p.encodeSupportPassword(seckey)
        val j2 = p.encodeSupportPassword(pubkey)

        p.checkSupportPassword(j1)
        p.checkSupportPassword(j2)

        prepare()

        lowLevel.erase(j1)
        lowLevel.discard(j2)
    }

    /**
     * Puts [principal] into the low-level storage and signs the fetched data
     * as a record dated in the Asia/Tokyo time zone.
     *
     * @param principal Key to put.
     * @param certificate Value recorded in the signed record.
     */
    open suspend fun storeWithTimestamp(
        principal: String, certificate: String,
        passphrase: String, gapdata: DriverArgs
    ): Any? {
        val p = PasswordValidator

        val j1 = p.encodeSigningPassword(principal)

        p.checkSigningPassword(j1)

        prepare()

        lowLevel.put(j1)

        // The same timestamp expression appears in fetchWithTimestamp, and both records use the
        // Asia/Tokyo zone, so change them together.
        val stamped = ConsentApplication.UsageConsentRecord(
            DateTime(LocalDateTime.now(ZoneId.of("Asia/Tokyo"))),
            certificate,
            passphrase,
            gapdata,
        )

        // This fetch runs after put, so it sees storage with j1 already put.
        val passwordBytes = lowLevel.fetch()
        val signed = stamped.sign(passwordBytes) { nonce ->
            // Each nonce is signed as a SHA-256 digest.
            lowLevel.write(Signer(Digester.SHA256.algorithmId(), Digester.SHA256.hash(nonce)).encoded)
        }

        return translator.fromBytes(signed)
    }

    /**
     * Puts [old] into the low-level storage and signs the fetched data as a
     * cancellation dated in the Asia/Tokyo time zone.
     */
    open suspend fun fetchWithTimestamp(
        old: String, new: String,
        auth: String
    ): Any? {
        val p = PasswordValidator

        val j1 = p.encodeSigningPassword(old)

        p.checkSigningPassword(j1)

        prepare()

        lowLevel.put(j1)

        val stamped = ConsentApplication.ConsentCancellation(
            DateTime(LocalDateTime.now(ZoneId.of("Asia/Tokyo"))),
            new,
            auth,
        )

        val passwordBytes = lowLevel.fetch()
        val signed = stamped.sign(passwordBytes) { nonce ->
            // Each nonce is signed as a SHA-256 digest.
            lowLevel.write(Signer(Digester.SHA256.algorithmId(), Digester.SHA256.hash(nonce)).encoded)
        }

        return translator.fromBytes(signed)
    }

    /**
     * This method takes no input, so there is nothing to validate, but prepare() still runs before
     * the purge.
     */
    open suspend fun clearAll(): Any? {
        prepare()

        return lowLevel.purgeAll()
    }

    open suspend fun purgeExpired(): Any? {
        prepare()

        return lowLevel.purgeExpired()
    }

    /**
     * Hashes [value] with [algo] and passes the translated hash to [lookupHashed].
     */
    open suspend fun storeHashed(
        key: String, value: Any?,
        algo: Digester,
    ): SigningResult {
        // The hash passes through translator.fromBytes here and back through translator.toBytes
        // in lookupHashed before it is wrapped. The value in SigningResult is therefore the
        // translated form.
        val valueHash = algo.hash(translator.toBytes(value))

        return lookupHashed(key, translator.fromBytes(valueHash), algo)
    }

    /**
     * Hashes [value] with [algo] and passes the translated hash to [lookupHashedWithTimestamp].
     */
    open suspend fun removeHashed(
        key: String, value: Any?,
        algo: Digester,
    ): SigningResult {
        // Unlike storeHashed, this path erases the key and uses fetchRaw and writeRaw.
        val valueHash = algo.hash(translator.toBytes(value))

        return lookupHashedWithTimestamp(key, translator.fromBytes(valueHash), algo)
    }

    /**
     * Puts [key], then writes [value] wrapped with the identifier of [algo].
     */
    open suspend fun lookupHashed(
        key: String, value: Any?,
        algo: Digester,
    ): SigningResult {
        val password = PasswordValidator.encodeSigningPassword(key)

        PasswordValidator.checkSigningPassword(password)

        prepare()

        lowLevel.put(password)

        val passwordBytes = lowLevel.fetch()
        val extracted = translator.fromBytes(passwordBytes)

        val signer2 = Signer(algo.algorithmId(), translator.toBytes(value))

        val password2 = lowLevel.write(signer2.encoded)
        val sig = translator.fromBytes(password2)

        return SigningResult(extracted, sig, value, algo)
    }

    /**
     * Erases [key], then writes [invalue] wrapped with the identifier of [algo].
     */
    open suspend fun lookupHashedWithTimestamp(
        key: String, invalue: Any?,
        algo: Digester,
    ): SigningResult {
        val signature = PasswordValidator.encodeSupportPassword(key)

        PasswordValidator.checkSupportPassword(signature)

        prepare()

        lowLevel.erase(signature)

        val passwordBytes = lowLevel.fetchRaw()
        val proof = translator.fromBytes(passwordBytes)

        val material = Signer(algo.algorithmId(), translator.toBytes(invalue))

        val signature2 = lowLevel.writeRaw(material.encoded)
        val offvalue = translator.fromBytes(signature2)

        return SigningResult(proof, offvalue, invalue, algo);
    }

    protected abstract suspend fun prepare()
}
