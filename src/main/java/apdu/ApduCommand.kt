package apdu

/**
 * [ApduCommand] helps construct well formed APDU's when formatting byte arrays.
 *
 * We don't provide a public constructor, we provide static functions for creating the most useful
 * combinations of command fields instead.
 */
internal abstract class ApduCommand protected constructor() {
    /**
     * Every builder returns through asBytes, and no instance is ever created; all use goes through
     * these static functions.
     */
    companion object {

        /**
         * Format and return an APDU command header. The `dataIn` and `le` fields are not provided in this format.
         *
         * @param cla ISO class
         * @param ins ISO instruction code
         * @param p1 Parameter 1 for instruction
         * @param p2 Parameter 2 for instruction
         * @return ByteArray containing the formatted APDU command header.
         */
        @JvmStatic
        internal fun header(cla: Byte, ins: Byte, p1: Byte, p2: Byte): ByteArray {
            // Four bytes only, with neither a length byte nor an le byte.
            return asBytes(byteArrayOf(cla, ins, p1, p2))
        }

        /**
         * Format and return an APDU command header followed by the `le` field typically containing
         * the caller expected length of returned data in bytes.
         *
         * @param cla ISO class
         * @param ins ISO instruction code
         * @param p1 Parameter 1 for instruction
         * @param p2 Parameter 2 for instruction
         * @param le The expected length of the returned bytes from the card for this command.
         * Values above `256` use the extended length encoding.
         * @return ByteArray containing the formatted APDU command header and `le` field.
         */
        @JvmStatic
        internal fun headerWithLe(cla: Byte, ins: Byte, p1: Byte, p2: Byte, le: Int): ByteArray {
            return asBytes(when {
                // An le of 256 becomes byte 0x00, which the short form reads as 256. Above 256 the
                // three-byte extended form is used: le = 300 gives 00 01 2C. Only the low 16 bits
                // of le are sent.
                le <= 256 -> byteArrayOf(cla, ins, p1, p2, le.toByte())
                else -> byteArrayOf(cla, ins, p1, p2, 0, (le shr 8).toByte(), le.toByte())
            })
        }

        /**
         * Format and return an APDU command header and `dataIn` field containing the data to send to the card.
         *
         * @param cla ISO class
         * @param ins ISO instruction code
         * @param p1 Parameter 1 for instruction
         * @param p2 Parameter 2 for instruction
         * @param data Data that will be added to the `dataIn` field of the request header
         * @return ByteArray containing formatted APDU command header and data bytes.
         */
        @JvmStatic
        internal fun withData(cla: Byte, ins: Byte, p1: Byte, p2: Byte, data: ByteArray): ByteArray {
            return asBytes(when {
                // From 256 bytes the length is written as 0, high byte, low byte: 300 bytes gives
                // 00 01 2C before the data.
                data.size <= 255 -> byteArrayOf(cla, ins, p1, p2, data.size.toByte()) + data
                else -> byteArrayOf(cla, ins, p1, p2,
                        0,
                        (data.size shr 8).toByte(),
                        data.size.toByte()) + data
            })
        }

        /**
         * Format and return an APDU command header with embedded `dataIn` data field and an `le` field
         * containing the expected bytes response to this command.
         *
         * @param cla ISO class
         * @param ins ISO instruction code
         * @param p1 Parameter 1 for instruction
         * @param p2 Parameter 2 for instruction
         * @param data Data that will be added to the `dataIn` field of the request header
         * @param le The expected length of the returned bytes from the card for this command.
         * @return ByteArray containing formatted APDU command header, data bytes and `le` field.
         */
        @JvmStatic
        internal fun withDataAndLe(cla: Byte, ins: Byte, p1: Byte, p2: Byte, data: ByteArray, le: Int): ByteArray {
            return asBytes(when {
                // The short form is used only when both data (up to 255 bytes) and le fit one
                // byte. Otherwise the leading 0 before the two-byte data length marks the whole
                // command as extended, so le follows as two bytes with no 0 of its own. For
                // example, 300 data bytes with le = 10 end in ... 00 0A.
                data.size <= 255 && le <= 256 -> byteArrayOf(cla, ins, p1, p2, data.size.toByte()) + data + le.toByte()
                else -> byteArrayOf(cla, ins, p1, p2,
                        0,
                        (data.size shr 8).toByte(),
                        data.size.toByte()) + data + byteArrayOf((le shr 8).toByte(), le.toByte())
            })
        }

        /**
         * Return the input byte array as-is
         */
        @JvmStatic
        internal fun asBytes(bytes: ByteArray): ByteArray = bytes

        /**
         * Format an APDU command to change the reference data.
         *
         * @param reference Reference to use
         * @param data The raw data to use
         * @return APDU command as [ByteArray]
         */
        @JvmStatic
        internal fun changeReferenceData(reference: Byte, data: ByteArray): ByteArray {
            return withData(0x00, 0x24, 0x01, reference, data)
        }

        /**
         * Format an APDU command to perform a security operation with the provided reference.
         *
         * @param reference Reference to use
         * @param data The raw data to use
         * @return APDU command as [ByteArray]
         */
        @JvmStatic
        internal fun performSecurityOperation(reference: Byte, data: ByteArray): ByteArray {
            // Passing le = 0 ends the command with a single 0x00 in the short form, or 00 00 when
            // the data reaches 256 bytes.
            return withDataAndLe(0x80.toByte(), 0x2a.toByte(), 0x00.toByte(), reference, data, 0)
        }

        /**
         * Format an APDU command to read a binary resource.
         *
         * @param p1 The 1st parameter
         * @param p2 The 2nd parameter
         * @param le The expected length of the returned bytes from the card for this command.
         * @return APDU command as [ByteArray]
         */
        @JvmStatic
        internal fun readBinary(p1: Byte, p2: Byte, le: Int): ByteArray {
            return headerWithLe(0x00, 0xB0.toByte(), p1, p2, le)
        }

        /**
         * Format an APDU command to select a file.
         *
         * @param p1 The 1st parameter
         * @param p2 The 2nd parameter
         * @param data The data to use in formatting the APDU command
         * @return APDU command as [ByteArray]
         */
        @JvmStatic
        internal fun select(p1: Byte, p2: Byte, data: ByteArray): ByteArray {
            return withData(0x00, 0xA4.toByte(), p1, p2, data)
        }

        /**
         * Format an APDU command to verify with the provided reference data.
         *
         * @param reference Reference to use
         * @param data The raw data to use
         * @return APDU command as [ByteArray]
         */
        @JvmStatic
        internal fun verify(reference: Byte, data: ByteArray): ByteArray {
            return withData(0x00, 0x20, 0x00, reference, data)
        }

        /**
         * Format an APDU command to check the verification status with the
         * provided reference data.
         *
         * @param reference Reference to use
         * @return APDU command as [ByteArray]
         */
        @JvmStatic
        internal fun checkVerifyStatus(reference: Byte): ByteArray {
            // Uses the same instruction and reference as verify but sends only the four header
            // bytes, with no data or le field.
            return header(0x00, 0x20, 0x00, reference)
        }

    }

}
