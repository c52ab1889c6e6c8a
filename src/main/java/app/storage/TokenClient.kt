/*
 * Binds BaseTokenClient to CardCommandSetC over the given reader and to DefaultKeyTranslator, so
 * byte arrays pass through untranslated.
 */
package app.storage

import apdu.NfcReader
import app.crypto.CardCommandSetC
import codec.DefaultKeyTranslator

/**
 * The signature and user-authentication application over a reader; every operation first selects
 * that application.
 */
class TokenClient(
    reader: NfcReader
) : BaseTokenClient(CardCommandSetC(reader), DefaultKeyTranslator) {
    override suspend fun prepare() {
        lowLevel.startSession()
    }
}
