package app.storage

import consent.ConsentApplication
import digest.Digester
import lowlevel.LowLevelStorage
import translation.KeyTranslator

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
        val p = PasswordValidator.instance

        // Keys headed for put are hashed, uppercased and checked as signing passwords. Keys headed
        // for erase, as in remove, are only hashed and checked as user passwords. Keep these
        // pairings the same across methods.
        val j1 = p.hashAndUppercase(key)
        val j2 = p.hash(value)

        p.validateSigningPassword(j1)
        p.validateSigningPassword(j2)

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
        val p = PasswordValidator.instance

        val j1 = p.hash(seckey)
        val j2 = p.hash(pubkey)

        p.validateUserPassword(j1)
        p.validateUserPassword(j2)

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
        val p = PasswordValidator.instance

        val j1 = p.hashAndUppercase(principal)

        p.validateSigningPassword(j1)

        prepare()

        lowLevel.put(j1)

        // The same timestamp expression appears in fetchWithTimestamp, and both records use the
        // Asia/Tokyo zone, so change them together.
        val stamped = ConsentApplication.UsageConsentRecord(
            cq.j0_2.a(cq.a_2.a.a(), cq.i0_2.b.b("Asia/Tokyo")),
            certificate,
            passphrase,
            gapdata,
        )

        // This fetch runs after put, so it sees storage with j1 already put.
        val passwordBytes = lowLevel.fetch()
        val signed = stamped.sign(passwordBytes) { nonce ->
            // Each nonce is signed as a SHA-256 digest.
            lowLevel.write(ol.a_2(Digester.SHA256.signingKey(), em.d_2.a(nonce)).encoded)
        }

        return translator.b(signed)
    }

    /**
     * Puts [old] into the low-level storage and signs the fetched data as a
     * cancellation dated in the Asia/Tokyo time zone.
     */
    open suspend fun fetchWithTimestamp(
        old: String, new: String,
        auth: String
    ): Any? {
        val p = PasswordValidator.instance

        val j1 = p.hashAndUppercase(old)

        p.validateSigningPassword(j1)

        prepare()

        lowLevel.put(j1)

        val stamped = ConsentApplication.ConsentCancellation(
            cq.j0_2.a(cq.a_2.a.a(), cq.i0_2.b.b("Asia/Tokyo")),
            new,
            auth,
        )

        val passwordBytes = lowLevel.fetch()
        val signed = stamped.sign(passwordBytes) { nonce ->
            // Each nonce is signed as a SHA-256 digest.
            lowLevel.write(ol.a_2(Digester.SHA256.signingKey(), em.d_2.a(nonce)).encoded)
        }

        return translator.b(signed)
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
        // The hash passes through translator.b here and back through translator.a in lookupHashed
        // before it is wrapped. The value in SigningResult is therefore the translated form.
        val valueHash = algo.hash(translator.a(value))

        return lookupHashed(key, translator.b(valueHash), algo)
    }

    /**
     * Hashes [value] with [algo] and passes the translated hash to [lookupHashedWithTimestamp].
     */
    open suspend fun removeHashed(
        key: String, value: Any?,
        algo: Digester,
    ): SigningResult {
        // Unlike storeHashed, this path erases the key and uses fetchRaw and writeRaw.
        val valueHash = algo.hash(translator.a(value))

        return lookupHashedWithTimestamp(key, translator.b(valueHash), algo)
    }

    /**
     * Puts [key], then writes [value] wrapped with the identifier of [algo].
     */
    open suspend fun lookupHashed(
        key: String, value: Any?,
        algo: Digester,
    ): SigningResult {
        val password = PasswordValidator.instance.hashAndUppercase(key)

        PasswordValidator.instance.validateSigningPassword(password)

        prepare()

        lowLevel.put(password)

        val passwordBytes = lowLevel.fetch()
        val extracted = translator.b(passwordBytes)

        val signer2 = ol.a_2(algo.signingKey(), translator.a(value))

        val password2 = lowLevel.write(signer2.encoded)
        val sig = translator.b(password2)

        return SigningResult(extracted, sig, value, algo)
    }

    /**
     * Erases [key], then writes [invalue] wrapped with the identifier of [algo].
     */
    open suspend fun lookupHashedWithTimestamp(
        key: String, invalue: Any?,
        algo: Digester,
    ): SigningResult {
        val signature = PasswordValidator.instance.hash(key)

        PasswordValidator.instance.validateUserPassword(signature)

        prepare()

        lowLevel.erase(signature)

        val passwordBytes = lowLevel.fetchRaw()
        val proof = translator.b(passwordBytes)

        val material = ol.a_2(algo.signingKey(), translator.a(invalue))

        val signature2 = lowLevel.writeRaw(material.encoded)
        val offvalue = translator.b(signature2)

        return SigningResult(proof, offvalue, invalue, algo);
    }

    protected abstract suspend fun prepare()
}
