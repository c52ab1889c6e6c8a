/*
 * Maps a two-byte status word from a card response onto one result type, each carrying the byte
 * pair it matches and a Japanese message for display. Group classes fix sw1 for a family of
 * failures, and the objects or data class inside them supply sw2 and the message. The companion
 * lookup tries each known pair with the instance check and falls back to UnknownError. Only
 * NormalEnd and ResponseDataPending sit outside StatusBase, so an `is StatusBase` test separates
 * failures from those two results.
 */
package apdu

import status.StatusSource

/**
 * Subclasses must also provide message, the member that overrides in each leaf fill in from
 * StatusSource.
 */
sealed class ResultCode : StatusSource {

    /**
     * Every override here is a getter, not a stored value, so it adds no backing field; only
     * RetryLimited keeps sw2 as constructor state.
     */
    abstract val sw1: Byte
    abstract val sw2: Byte

    /**
     * Exact comparison of both bytes; RetryLimited does not use it because it matches a range of
     * sw2 values.
     */
    protected fun matches(b1: Byte, b2: Byte) = b1 == sw1 && b2 == sw2

    companion object {
        /**
         * Inside the when, calls such as NormalEnd.matches(b1, b2) on a result object resolve to
         * the Boolean instance check, not to this lookup. The pairs tested are all distinct, and
         * RetryLimited's 0x63/0xC0–0xCF range overlaps none of them, so at most one branch can
         * succeed and reordering does not change the result. Input that matches nothing, including
         * 0xFF 0xFF, reaches the else branch.
         */
        fun matches(b1: Byte, b2: Byte): ResultCode {
            return when {
                // Example: bytes 0x90 0x00 return NormalEnd, and 0x6A 0x82 falls through to
                // FileError.FileNotFound.
                NormalEnd.matches(b1, b2) -> NormalEnd

                // ResponseDataPending shares sw1 0x63 with RetryError but is not a RetryError; its
                // sw2 of 0x10 keeps it apart from both retry cases.
                ResponseDataPending.matches(b1, b2) -> ResponseDataPending

                RetryError.RetryUnlimited.matches(b1, b2) -> RetryError.RetryUnlimited

                // RetryLimited has no single instance, so this calls its companion's range check,
                // and a new instance is built that keeps the actual b2. Example: 0x63 0xC3 gives
                // RetryLimited(0xC3) with three retries left.
                RetryError.RetryLimited.matches(b1, b2) ->
                    RetryError.RetryLimited(b2)

                MemoryFailure.matches(b1, b2) -> MemoryFailure

                SecureEnvironmentError.SecureEnvironmentException.matches(b1, b2) ->
                    SecureEnvironmentError.SecureEnvironmentException

                SecureEnvironmentError.IefSecureEnvironmentError.matches(b1, b2) ->
                    SecureEnvironmentError.IefSecureEnvironmentError

                LeMismatch.matches(b1, b2) -> LeMismatch

                LogicalChannelError.LogicalChannelNotSupported.matches(b1, b2) ->
                    LogicalChannelError.LogicalChannelNotSupported

                LogicalChannelError.SecureMessagingNotSupported.matches(b1, b2) ->
                    LogicalChannelError.SecureMessagingNotSupported

                CommandStatus.FileStructureConflict.matches(b1, b2) ->
                    CommandStatus.FileStructureConflict

                CommandStatus.SecurityStatusNotSatisfied.matches(b1, b2) ->
                    CommandStatus.SecurityStatusNotSatisfied

                CommandStatus.AuthCodeLocked.matches(b1, b2) ->
                    CommandStatus.AuthCodeLocked

                CommandStatus.ConditionsNotSatisfied.matches(b1, b2) ->
                    CommandStatus.ConditionsNotSatisfied

                CommandStatus.ElementEfNotFound.matches(b1, b2) ->
                    CommandStatus.ElementEfNotFound

                CommandStatus.TemporaryVariableException.matches(b1, b2) ->
                    CommandStatus.TemporaryVariableException

                CommandStatus.PaddingException.matches(b1, b2) ->
                    CommandStatus.PaddingException

                CommandStatus.HashMismatch.matches(b1, b2) ->
                    CommandStatus.HashMismatch

                FileError.InvalidDataField.matches(b1, b2) ->
                    FileError.InvalidDataField

                FileError.FunctionNotSupported.matches(b1, b2) ->
                    FileError.FunctionNotSupported

                FileError.FileNotFound.matches(b1, b2) ->
                    FileError.FileNotFound

                FileError.InsufficientMemory.matches(b1, b2) ->
                    FileError.InsufficientMemory

                FileError.TlvConflict.matches(b1, b2) ->
                    FileError.TlvConflict

                FileError.InvalidP1P2.matches(b1, b2) ->
                    FileError.InvalidP1P2

                FileError.LcP1P2Conflict.matches(b1, b2) ->
                    FileError.LcP1P2Conflict

                FileError.ReferenceKeyInvalid.matches(b1, b2) ->
                    FileError.ReferenceKeyInvalid

                InsNotSupported.matches(b1, b2) ->
                    InsNotSupported

                ClassNotSupported.matches(b1, b2) ->
                    ClassNotSupported

                else -> UnknownError
            }
        }
    }

    /**
     * 正常終了
     */
    object NormalEnd : ResultCode() {
        /**
         * The 0x90 value is above Byte's range, so toByte wraps it to a negative Byte; the
         * incoming bytes compared against it are Bytes too, so equality still holds.
         */
        override val sw1: Byte get() = 0x90.toByte()
        override val sw2: Byte get() = 0x00.toByte()
        override val message = "正常終了しました。"
    }

    /**
     * 異常終了
     */
    sealed class StatusBase : ResultCode()

    /**
     * 正常終了だが、後続にレスポンスデータあり
     */
    object ResponseDataPending : ResultCode() {
        /**
         * This is a direct subclass of ResultCode, so an `is StatusBase` test treats it as a
         * non-failure.
         */
        override val sw1: Byte get() = 0x63.toByte()
        override val sw2: Byte get() = 0x10.toByte()
        override val message: String = "次のレスポンスデータがあります。"
    }

    /**
     * コマンド使用条件未達
     */
    sealed class CommandStatus : StatusBase() {
        /**
         * Every CommandStatus member inherits this sw1 and differs only in sw2.
         */
        override val sw1: Byte get() = 0x69.toByte()

        /**
         * コマンドの使用条件が満たされていない
         */
        object ConditionsNotSatisfied : CommandStatus() {
            override val sw2: Byte get() = 0x85.toByte()
            override val message: String = "コマンドの使用条件が満たされていません。"
        }

        object SecurityStatusNotSatisfied : CommandStatus() {
            override val sw2: Byte get() = 0x82.toByte()
            override val message: String = "セキュリティステータスが満たされていません。"
        }

        object AuthCodeLocked : CommandStatus() {
            override val sw2: Byte get() = 0x84.toByte()
            override val message: String = "暗証番号がロックされています。"
        }

        object FileStructureConflict : CommandStatus() {
            override val sw2: Byte get() = 0x81.toByte()
            override val message: String = "ファイル構造と矛盾したコマンドです。"
        }

        object ElementEfNotFound : CommandStatus() {
            override val sw2: Byte get() = 0x86.toByte()
            override val message: String = "カレントEFが存在しません。"
        }

        /**
         * ハッシュ値が一致しない
         */
        object HashMismatch : CommandStatus() {
            /**
             * Unlike the other CommandStatus members, sw2 here and in the next two objects is
             * taken from the top of the byte range, 0xFC to 0xFE.
             */
            override val sw2: Byte get() = 0xFE.toByte()
            override val message: String = "ハッシュが一致しません。"
        }

        object PaddingException : CommandStatus() {
            override val sw2: Byte get() = 0xFD.toByte()
            override val message: String = "パディング異常が発生しました。"
        }

        object TemporaryVariableException : CommandStatus() {
            override val sw2: Byte get() = 0xFC.toByte()
            override val message: String = "テンポラリ変数異常が発生しました。"
        }
    }

    /**
     * Lc/Leバイト異常
     */
    object LeMismatch : StatusBase() {
        /**
         * Both bytes are fixed, so this is a leaf of StatusBase rather than a group.
         */
        override val sw1: Byte get() = 0x67.toByte()
        override val sw2: Byte get() = 0x00.toByte()
        override val message: String = "Lc/Leバイトの値が間違っています。"
    }

    /**
     * ロジカルチャネル関連エラー
     */
    sealed class LogicalChannelError : StatusBase() {
        /**
         * Both members share this sw1 and differ in sw2, 0x81 or 0x82.
         */
        override val sw1: Byte get() = 0x68.toByte()

        object LogicalChannelNotSupported : LogicalChannelError() {
            override val sw2: Byte get() = 0x81.toByte()
            override val message: String = "ロジカルチャネルがサポートされていません。"
        }

        object SecureMessagingNotSupported : LogicalChannelError() {
            override val sw2: Byte get() = 0x82.toByte()
            override val message: String = "セキュアメッセージングがサポートされていません。"
        }
    }

    /**
     * リトライエラー
     */
    sealed class RetryError : StatusBase() {
        /**
         * RetryUnlimited needs an exact sw2 of 0x00, while RetryLimited accepts any sw2 whose high
         * four bits are 0xC.
         */
        override val sw1: Byte get() = 0x63.toByte()

        object RetryUnlimited : RetryError() {
            override val sw2: Byte get() = 0x00.toByte()
            override val message: String = "誤った暗証番号が入力されました。再試行回数の制限はありません。"
        }

        /**
         * A data class, so two instances with the same sw2 are equal even though each lookup
         * creates a new one.
         */
        data class RetryLimited(override val sw2: Byte) : RetryError() {
            companion object {
                // SW1=0x63, SW2=0xCX (X = 残りの再試行回数)
                fun matches(b1: Byte, b2: Byte) =
                    b1 == 0x63.toByte() && (b2.toInt() and 0x0F.inv()).toByte() == 0xC0.toByte()
            }

            /**
             * 残りの再試行カウンタ
             */
            val remainingRetries = sw2.toInt() and 0x0F
            /**
             * Computed once at construction from remainingRetries. Example: sw2 0xC0 gives 0 and
             * the locked message; 0xC5 gives 5. Because the companion check only lets 0xC0–0xCF
             * through, the count is 0 to 15.
             */
            override val message: String =
                if (remainingRetries == 0) {
                    "誤った暗証番号が入力されました。再試行回数の上限に達したためロックされました。"
                } else {
                    "誤った暗証番号が入力されました。あと${remainingRetries}回再試行できます。"
                }
        }
    }

    /**
     * ファイル関連エラー
     */
    sealed class FileError : StatusBase() {
        /**
         * The FileError sw2 values run from 0x80 to 0x88 with 0x83 unused.
         */
        override val sw1: Byte get() = 0x6A.toByte()

        object FileNotFound : FileError() {
            override val sw2: Byte get() = 0x82.toByte()
            override val message: String = "アクセス対象のファイルが存在しません。"
        }

        object InsufficientMemory : FileError() {
            override val sw2: Byte get() = 0x84.toByte()
            override val message: String = "ファイル内のメモリスペースが不足しています。"
        }

        object TlvConflict : FileError() {
            override val sw2: Byte get() = 0x85.toByte()
            override val message: String = "Lcの値がTLV構造に矛盾しています。"
        }

        object InvalidP1P2 : FileError() {
            override val sw2: Byte get() = 0x86.toByte()
            override val message: String = "P1/P2の値が正しくありません。"
        }

        object LcP1P2Conflict : FileError() {
            override val sw2: Byte get() = 0x87.toByte()
            override val message: String = "Lcの値がP1/P2の値に矛盾しています。"
        }

        object InvalidDataField : FileError() {
            override val sw2: Byte get() = 0x80.toByte()
            override val message: String = "データフィールド中の値が正しくありません。"
        }

        object FunctionNotSupported : FileError() {
            override val sw2: Byte get() = 0x81.toByte()
            override val message: String = "機能が提供されていません。"
        }

        object ReferenceKeyInvalid : FileError() {
            override val sw2: Byte get() = 0x88.toByte()
            override val message: String = "参照されたキーが正しく設定されていません。"
        }

    }

    /**
     * INSが提供されていない
     */
    object InsNotSupported : StatusBase() {
        /**
         * Matched exactly on both bytes, like ClassNotSupported below.
         */
        override val sw1: Byte get() = 0x6D.toByte()
        override val sw2: Byte get() = 0x00.toByte()
        override val message: String = "INSが提供されていません。"
    }

    /**
     * CLAが提供されていない
     */
    object ClassNotSupported : StatusBase() {
        /**
         * Differs from InsNotSupported only in sw1, 0x6E instead of 0x6D.
         */
        override val sw1: Byte get() = 0x6E.toByte()
        override val sw2: Byte get() = 0x00.toByte()
        override val message: String = "クラスが提供されていません。"
    }

    /**
     * メモリ障害
     */
    object MemoryFailure : StatusBase() {
        /**
         * Tested third in the lookup, but since no other pair overlaps it, its position does not
         * affect the result.
         */
        override val sw1: Byte get() = 0x65.toByte()
        override val sw2: Byte get() = 0x81.toByte()
        override val message: String = "メモリ障害が発生しました。"
    }

    /**
     * セキュリティ環境エラー
     */
    sealed class SecureEnvironmentError : StatusBase() {
        /**
         * Both members share this sw1 and differ in sw2, 0xF1 or 0xF2.
         */
        override val sw1: Byte get() = 0x66.toByte()

        object SecureEnvironmentException : SecureEnvironmentError() {
            override val sw2: Byte get() = 0xF1.toByte()
            override val message: String = "セキュリティ環境に異常が発生しました。"
        }

        object IefSecureEnvironmentError : SecureEnvironmentError() {
            override val sw2: Byte get() = 0xF2.toByte()
            override val message: String = "セキュリティ環境が指定したIEFに異常が発生しました。"
        }
    }


    /**
     * 未知のエラー
     */
    object UnknownError : StatusBase() {
        /**
         * The lookup never calls this object's matches; it is returned from the else branch, so
         * these bytes only describe it and do not take part in matching.
         */
        override val sw1: Byte get() = 0xFF.toByte()
        override val sw2: Byte get() = 0xFF.toByte()
        override val message: String = "未知のエラーが発生しました。"
    }
}
