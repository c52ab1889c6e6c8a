package lowlevel

import card.secure.ReadLimit

/**
 * Card commands of the signature / user-authentication application that EncryptedStore runs.
 */
interface LowLevelStorage {
    suspend fun startSession()

    suspend fun put(password: String)

    suspend fun delete(newPassword: String)

    suspend fun erase(password: String)

    suspend fun discard(newPassword: String)

    suspend fun fetch(): ByteArray

    suspend fun fetchRaw(): ByteArray

    suspend fun write(payload: ByteArray): ByteArray

    suspend fun writeRaw(payload: ByteArray): ByteArray

    suspend fun purgeAll(): ReadLimit

    suspend fun purgeExpired(): ReadLimit
}
