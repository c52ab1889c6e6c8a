package app.crypto

import apdu.NfcReader
import card.secure.CardException
import tlv.TlvReader
import translation.KeyTranslator

/**
 * [BaseSigner] that checks the tag of the card's first response node.
 */
public class CardSigner(
  session: NfcReader,
  translator: KeyTranslator,
) : BaseSigner(CardCommandSetA(session), translator) {

  override suspend fun prepare() {
    lowLevel.select()
    // Receive follows select, and a reply that is not a ByteArray throws ClassCastException here.
    val response = lowLevel.receive() as ByteArray
    // The first byte of the first node's tag must be 6.
    val tag: Byte = TlvReader(response).elements().next().tag()[0]
    if (tag != 6.toByte()) throw CardException()
  }
}
