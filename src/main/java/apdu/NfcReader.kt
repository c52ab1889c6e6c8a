/*
 * Opens an NFC-B reader-mode session on an Android activity and exchanges raw APDU byte arrays
 * with the ISO-DEP tag it finds. connect() suspends until the adapter checks fail or the first tag
 * callback connects the device, sets its timeout and stores it. transceive() then sends commands
 * through that stored device and wraps each reply as a ResponseApdu. The stored IsoDep is the
 * shared state: close() releases it and turns reader mode off, so connect() must run again before
 * transceive(). Failures surface as ReaderSessionException carrying a code.
 */
package apdu

import android.app.Activity
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class NfcReader(
    context: Context,
    private val activity: Activity,
    private val option: ReaderSessionOption = ReaderSessionOption(),
) {
    private val adapter = NfcAdapter.getDefaultAdapter(context)
    /**
     * Written only by TagCallback after a successful connect; while non-null connect() returns at
     * once, and while null transceive() throws NotInitialized.
     */
    private var isoDep: IsoDep? = null
    /**
     * Fired with ConnectionEstablished on every tag connection, rediscoveries included, not only
     * the first.
     */
    var onConnectionEvent: (ConnectionEvent) -> Unit = {}

    fun close() {
        isoDep?.close()
        isoDep = null
        adapter?.disableReaderMode(activity)
    }

    /**
     * Without an existing device, the coroutine resumes only from TagCallback, so the caller stays
     * suspended until a tag is found or fails.
     */
    suspend fun connect() = suspendCoroutine<Unit> {
        if (isoDep != null) {
            it.resume(Unit)
            return@suspendCoroutine
        }
        when {
            adapter == null -> it.resumeWithException(ReaderSessionException(ReaderSessionException.ErrorCode.NFCAdapterInitializationFailed))
            !adapter.isEnabled -> it.resumeWithException(ReaderSessionException(ReaderSessionException.ErrorCode.NFCAdapterDisabled))
            else -> adapter.enableReaderMode(
                activity,
                TagCallback(it, this),
                NfcAdapter.FLAG_READER_NFC_B,
                null
            )
        }
    }

    /**
     * Reader mode stays on, so a tag may be discovered again: only the first discovery resumes
     * connect(), and a later one replaces the earlier device after closing it.
     */
    private class TagCallback(
        private var continuation: Continuation<Unit>?,
        private val reader: NfcReader,
    ) : NfcAdapter.ReaderCallback {

        /**
         * Clearing the continuation after resuming makes later discoveries or failures no-ops for
         * the caller, so it is never resumed twice.
         */
        private fun finish(result: Result<Unit>) {
            continuation?.resumeWith(result)
            continuation = null
        }

        override fun onTagDiscovered(tag: Tag) {
            val device = IsoDep.get(tag)
            if (device == null) {
                finish(Result.failure(ReaderSessionException(ReaderSessionException.ErrorCode.TagInitializationFailed)))
                return
            }
            // Connected and timed out before being published, so transceive never sees an
            // unconfigured device.
            try {
                device.connect()
            } catch (e: IOException) {
                finish(Result.failure(ReaderSessionException(ReaderSessionException.ErrorCode.TagInitializationFailed)))
                return
            }
            device.timeout = reader.option.timeout
            // A device from an earlier discovery is closed before being replaced.
            reader.isoDep?.close()
            reader.isoDep = device
            reader.onConnectionEvent(ConnectionEvent.ConnectionEstablished)
            finish(Result.success(Unit))
        }
    }

    /**
     * Reports false whenever no device is connected.
     */
    val isExtendedLengthSupported: Boolean
        get() = isoDep?.isExtendedLengthApduSupported ?: false

    suspend fun transceive(command: ByteArray): ResponseApdu {
        val device = isoDep ?: throw ReaderSessionException(ReaderSessionException.ErrorCode.NotInitialized)

        try {
            // Only TagLostException is translated; other IOExceptions from the device propagate
            // unchanged.
            val responseBytes = device.transceive(command)
            return ResponseApdu(responseBytes)
        } catch (e: TagLostException) {
            throw ReaderSessionException(ReaderSessionException.ErrorCode.TagLost)
        }
    }
}
