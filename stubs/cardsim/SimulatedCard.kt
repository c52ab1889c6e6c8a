// Stand-in for the My Number card (a device): a simulated ISO 7816-4 card that answers the APDUs
// the app sends. A run places one with place(); NfcAdapter's reader mode then discovers its tag and
// IsoDep.transceive reaches transceive() here (ShadowCardNfcAdapter, ShadowCardIsoDep).
package cardsim

import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.security.PrivateKey
import java.security.Signature

class SimulatedCard(val extendedLength: Boolean = true) {
    /** A PIN with its retry limit; a null limit means unlimited retries. */
    class Pin(var value: ByteArray, val limit: Int?) {
        var left: Int? = limit
    }

    /** An RSA key, usable once one of [pins] is verified. */
    class Key(val privateKey: PrivateKey, val pins: List<Int>)

    /** An application with elementary files, PINs and keys by id; a file may need a PIN read. */
    class Application(val aid: ByteArray) {
        val files = mutableMapOf<Int, ByteArray>()
        val fileGuards = mutableMapOf<Int, Int>()
        val pins = mutableMapOf<Int, Pin>()
        val keys = mutableMapOf<Int, Key>()

        fun file(id: Int, bytes: ByteArray, pin: Int? = null) {
            files[id] = bytes
            if (pin != null) fileGuards[id] = pin
        }

        fun pin(id: Int, value: String, limit: Int? = 3) {
            pins[id] = Pin(value.toByteArray(), limit)
        }

        fun key(id: Int, privateKey: PrivateKey, vararg pins: Int) {
            keys[id] = Key(privateKey, pins.toList())
        }
    }

    val applications = mutableListOf<Application>()
    private var selected: Application? = null
    private var currentFile: Int? = null
    private val verified = mutableSetOf<Int>()

    fun application(aid: ByteArray, block: Application.() -> Unit): Application =
        Application(aid).apply(block).also { applications += it }

    @Synchronized
    fun transceive(apdu: ByteArray): ByteArray {
        val command = Command(apdu)
        if (command.extended && !extendedLength) return sw(0x67, 0x00)
        // Only the instruction byte picks the command; the class byte is never read, whereas ISO
        // 7816-4 cards use it for chaining and secure messaging.
        return when (command.ins) {
            0xA4 -> select(command)
            0xB0 -> readBinary(command)
            0x20 -> verify(command)
            0x24 -> changeReferenceData(command)
            0x2A -> computeSignature(command)
            else -> sw(0x6D, 0x00)
        }
    }

    private fun select(command: Command): ByteArray {
        if (command.p1 == 0x04) {
            val application = applications.find { it.aid.contentEquals(command.data) } ?: return sw(0x6A, 0x82)
            selected = application
            currentFile = null
            verified.clear()
            return sw(0x90, 0x00)
        }
        // Any P1 other than 04 is read as a file id in the selected application, built big-endian
        // from the data. The path and parent forms that ISO 7816-4 gives other P1 values are not
        // supported.
        val id = command.data.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }
        if (selected?.files?.containsKey(id) != true) return sw(0x6A, 0x82)
        currentFile = id
        return sw(0x90, 0x00)
    }

    private fun readBinary(command: Command): ByteArray {
        val application = selected ?: return sw(0x6A, 0x82)
        val shortId = command.p1 and 0x80 != 0
        val id = if (shortId) command.p1 and 0x1F else currentFile ?: return sw(0x69, 0x86)
        val offset = if (shortId) command.p2 else (command.p1 shl 8) or command.p2
        val file = application.files[id] ?: return sw(0x6A, 0x82)
        val guard = application.fileGuards[id]
        if (guard != null && guard !in verified) return sw(0x69, 0x82)
        currentFile = id
        if (offset >= file.size) return sw(0x6B, 0x00)
        val le = command.le ?: 0
        val end = minOf(file.size, offset + le)
        // Fewer bytes than asked for: the end of the file came first (62 82).
        return file.copyOfRange(offset, end) + if (end - offset < le) sw(0x62, 0x82) else sw(0x90, 0x00)
    }

    private fun verify(command: Command): ByteArray {
        val id = command.p2 and 0x1F
        val pin = selected?.pins?.get(id) ?: return sw(0x6A, 0x82)
        val left = pin.left
        if (command.data.isEmpty()) return retries(left)
        if (left == 0) return sw(0x69, 0x84)
        if (pin.value.contentEquals(command.data)) {
            pin.left = pin.limit
            verified += id
            return sw(0x90, 0x00)
        }
        verified -= id
        pin.left = left?.minus(1)
        return retries(pin.left)
    }

    private fun retries(left: Int?) = if (left == null) sw(0x63, 0x00) else sw(0x63, 0xC0 or left)

    private fun changeReferenceData(command: Command): ByteArray {
        val id = command.p2 and 0x1F
        val pin = selected?.pins?.get(id) ?: return sw(0x6A, 0x82)
        if (id !in verified) return sw(0x69, 0x82)
        // P1 is not read, and the whole data field becomes the new PIN, as in the ISO 7816-4 form
        // without the old value. The old PIN must have been verified since the last application
        // select.
        pin.value = command.data
        return sw(0x90, 0x00)
    }

    /** PKCS#1 v1.5 signature over the DigestInfo sent, as the card's RSA keys make it. */
    private fun computeSignature(command: Command): ByteArray {
        val key = selected?.keys?.get(command.p2 and 0x1F) ?: return sw(0x6A, 0x82)
        if (key.pins.none { it in verified }) return sw(0x69, 0x82)
        val signature = Signature.getInstance("NONEwithRSA").run {
            initSign(key.privateKey)
            update(command.data)
            sign()
        }
        return signature + sw(0x90, 0x00)
    }

    /** A command APDU in its short or extended form. */
    private class Command(apdu: ByteArray) {
        val ins = apdu[1].toInt() and 0xFF
        val p1 = apdu[2].toInt() and 0xFF
        val p2 = apdu[3].toInt() and 0xFF
        val extended: Boolean
        val data: ByteArray
        val le: Int?

        init {
            val body = apdu.copyOfRange(4, apdu.size).map { it.toInt() and 0xFF }
            extended = body.size >= 3 && body[0] == 0
            when {
                body.isEmpty() -> { data = ByteArray(0); le = null }
                body.size == 1 -> { data = ByteArray(0); le = if (body[0] == 0) 256 else body[0] }
                extended && body.size == 3 -> { data = ByteArray(0); le = length(body[1], body[2], 65536) }
                extended -> {
                    val lc = (body[1] shl 8) or body[2]
                    data = apdu.copyOfRange(7, 7 + lc)
                    le = if (body.size > 3 + lc) length(body[3 + lc], body[4 + lc], 65536) else null
                }
                else -> {
                    data = apdu.copyOfRange(5, 5 + body[0])
                    le = if (body.size > 1 + body[0]) body.last().let { if (it == 0) 256 else it } else null
                }
            }
        }

        private fun length(high: Int, low: Int, zero: Int) = ((high shl 8) or low).let { if (it == 0) zero else it }
    }

    companion object {
        @Volatile
        var placed: SimulatedCard? = null
            private set

        /** Puts a card on the reader (null takes it away). */
        @JvmStatic
        fun place(card: SimulatedCard?) {
            placed = card
        }

        /** The card's tag as reader mode discovers it: one technology, IsoDep. */
        @JvmStatic
        fun tag(): Tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)

        private fun sw(sw1: Int, sw2: Int) = byteArrayOf(sw1.toByte(), sw2.toByte())
    }
}
