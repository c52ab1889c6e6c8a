/*
 * Reports an NFC session failure as an IllegalStateException tagged with an ErrorCode.
 */
package apdu

data class ReaderSessionException(
    val code: ErrorCode,
    override val message: String,
) : IllegalStateException(message) {

    /**
     * The message defaults to the code's own description text.
     */
    constructor(code: ErrorCode) : this(code, code.description)

    enum class ErrorCode(val description: String) {
        NotInitialized("セッションが初期化されていません"),
        NFCAdapterDisabled("NFCが無効化されています"),
        NFCAdapterInitializationFailed("NFCの初期化に失敗しました"),
        TagInitializationFailed("タグの初期化に失敗しました"),
        TagLost("タグが見つかりません")
    }
}
