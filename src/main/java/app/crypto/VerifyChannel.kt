/*
 * Specializes VerifiableInputSigner for CardCommandSetB. prepareSession selects the application
 * and reads the public info record, then throws InvalidResponseException unless that check passes.
 */
package app.crypto

import apdu.NfcReader
import card.secure.InvalidResponseException
import tlv.TlvReader
import translation.KeyTranslator

class VerifyChannel(
    session: NfcReader,
    translator: KeyTranslator
) : VerifiableInputSigner(
    CardCommandSetB(session),
    translator
) {
    override suspend fun prepareSession() {
        lowLevel.startSession()
        val record = lowLevel.readPublicInfo()
        // The value of the first TLV element must start with 1
        val logicalTags = TlvReader(record).elements().next().value()
        // Indexing an empty value throws an index exception here rather than
        // InvalidResponseException.
        if (logicalTags[0] != 1.toByte()) {
            throw InvalidResponseException()
        }
    }
}
