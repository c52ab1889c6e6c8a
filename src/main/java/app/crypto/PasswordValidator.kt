/*
 * Pairs a format check with an encoding step for each of five card passwords. A check throws
 * InvalidArgumentException with a Japanese message unless the whole string matches its pattern.
 * Each encode hands the string to CodecHelper.encode.
 */
package app.crypto

import card.secure.InvalidArgumentException
import codec.CodecHelper

object PasswordValidator {
	fun checkBirthDatePassword(password: String) {
        // matches needs the whole string to fit, so "1234567" fails rather than passing on its
        // first six digits; \d accepts only ASCII 0-9.
        if (!"\\d{6}".toRegex().matches(password)) {
            throw InvalidArgumentException("生年月日PWは数字6桁で入力してください。")
        }
    }
    fun checkSupportPassword(password: String) {
        if (!"\\d{4}".toRegex().matches(password)) {
            throw InvalidArgumentException("券面事項入力補助用暗証番号は数字4桁で入力してください。")
        }
    }
    fun checkVerificationNumberA(password: String) {
        if (!"\\d{12}".toRegex().matches(password)) {
            throw InvalidArgumentException("照合番号Aは数字12桁で入力してください。")
        }
    }
    fun checkVerificationNumberB(password: String) {
        if (!"\\d{14}".toRegex().matches(password)) {
            throw InvalidArgumentException("照合番号Bは数字14桁で入力してください。")
        }
    }
    fun checkSigningPassword(password: String) {
        // Lower-case letters fail: "abc123" is rejected while "ABC123" passes, with a length from
        // 6 to 16.
        if (!"[A-Z0-9]{6,16}".toRegex().matches(password)) {
            throw InvalidArgumentException("署名用パスワードは英大文字と数字6桁から16桁で入力してください。")
        }
    }
    fun encodeBirthDatePassword(password: String) = CodecHelper.encode(password)
    fun encodeSupportPassword(password: String) = CodecHelper.encode(password)
    fun encodeVerificationNumberA(password: String) = CodecHelper.encode(password)
    fun encodeVerificationNumberB(password: String) = CodecHelper.encode(password)
    /**
     * Only the signing password is upper-cased, and only after encoding.
     */
    fun encodeSigningPassword(password: String) = CodecHelper.encode(password).uppercase()
}
