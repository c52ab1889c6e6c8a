package apdu

import status.StatusSource

/**
 * [IllegalStateException] with an associated [StatusSource]
 *
 * @param status [StatusSource]
 * @see [StatusSource]
 */
internal class ApduStatusException internal constructor(val status: StatusSource)
    : IllegalStateException(), StatusSource by status
