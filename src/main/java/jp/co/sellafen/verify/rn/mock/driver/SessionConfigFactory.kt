/*
 * Builds a SessionConfig from the JavaScript localConfig map passed to createNewReaderSession.
 * Every field is read first; each is optional and null when absent. Then one of two SessionConfig
 * constructors is chosen: one takes an SdkConfig when the map holds a usable sdkConfig entry, and
 * the other takes the application context. Most numeric values arrive from JavaScript as doubles
 * and are truncated to Long.
 */
package jp.co.sellafen.verify.rn.mock.driver

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import wl.PersonalInfo
import wl.SdkConfig
import wl.SessionConfig
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

abstract class SessionConfigFactory {
  companion object {
    fun createConfig(context: ReactApplicationContext, configMap: ReadableMap): SessionConfig {
      val sdkConfig = readSdkConfig(configMap, "sdkConfig")
      // These two seeds come in as strings and are parsed with toLong, so values above 2^53, which
      // a JavaScript number cannot hold exactly, arrive intact. A non-numeric string throws
      // NumberFormatException out of createConfig and createNewReaderSession.
      val digitalSignatureKeySeed =
        configMap.getString("digitalSignatureKeySeed")?.toLong()
      val userAuthenticationKeySeed =
        configMap.getString("userAuthenticationKeySeed")?.toLong()
      val certNotBefore = readDate(configMap, "certNotBefore")
      val certNotAfter = readDate(configMap, "certNotAfter")
      val inputSupportVerificationKeySeed =
        readLong(configMap, "inputSupportVerificationKeySeed")
      val inputSupportAuthenticationKeySeed =
        readLong(configMap, "inputSupportAuthenticationKeySeed")
      val confirmationVerificationKeySeed =
        readLong(configMap, "confirmationVerificationKeySeed")
      val confirmationAuthenticationKeySeed =
        readLong(configMap, "confirmationAuthenticationKeySeed")
      val personalInfo = readPersonalInfo(configMap, "personalInfo")
      val myNumber = readLong(configMap, "myNumber")
      val digitalSignaturePassword = configMap.getString("digitalSignaturePassword")
      val userAuthenticationPassword = configMap.getString("userAuthenticationPassword")
      val inputSupportPassword = configMap.getString("inputSupportPassword")
      val securityCode = configMap.getString("securityCode")
      // Both branches pass the same fourteen values in the same order; only the first argument
      // differs.
      return if (sdkConfig != null) {
        SessionConfig(
          sdkConfig,
          digitalSignatureKeySeed,
          userAuthenticationKeySeed,
          certNotBefore,
          certNotAfter,
          inputSupportVerificationKeySeed,
          inputSupportAuthenticationKeySeed,
          confirmationVerificationKeySeed,
          confirmationAuthenticationKeySeed,
          personalInfo,
          myNumber,
          digitalSignaturePassword,
          userAuthenticationPassword,
          inputSupportPassword,
          securityCode
        )
      } else {
        SessionConfig(
          context,
          digitalSignatureKeySeed,
          userAuthenticationKeySeed,
          certNotBefore,
          certNotAfter,
          inputSupportVerificationKeySeed,
          inputSupportAuthenticationKeySeed,
          confirmationVerificationKeySeed,
          confirmationAuthenticationKeySeed,
          personalInfo,
          myNumber,
          digitalSignaturePassword,
          userAuthenticationPassword,
          inputSupportPassword,
          securityCode
        )
      }
    }

    private fun readDate(localConfig: ReadableMap, key: String): LocalDateTime? {
      return if (localConfig.hasKey(key)) {
        // The value is epoch milliseconds and its fraction is dropped, so 1500.7 becomes 1500 ms.
        // The result is shifted into the device's default time zone, and the zone itself is not
        // kept.
        val timestamp = localConfig.getDouble(key).toLong()
        val instant = Instant.ofEpochMilli(timestamp)
        LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
      } else {
        null
      }
    }

    private fun readLong(localConfig: ReadableMap, key: String): Long? {
      return if (localConfig.hasKey(key)) {
        // getDouble followed by toLong truncates toward zero, e.g. 42.9 becomes 42. Integers
        // beyond 2^53 may already have lost precision in the double.
        localConfig.getDouble(key).toLong()
      } else {
        null
      }
    }

    private fun readPersonalInfo(
      localConfig: ReadableMap,
      key: String
    ): PersonalInfo? {
      if (!localConfig.hasKey(key)) return null
      val personalInfoMap = localConfig.getMap(key) ?: return null
      // Null text values become empty strings, and a gender code that is absent or matches no
      // entry falls back to UNKNOWN.
      val commonName = personalInfoMap.getString("commonName") ?: ""
      val address = personalInfoMap.getString("address") ?: ""
      val dateOfBirth = personalInfoMap.getString("dateOfBirth") ?: ""
      val gender =
        if (personalInfoMap.hasKey("gender")) {
          val code = personalInfoMap.getInt("gender")
          PersonalInfo.Gender.values().find { it.code() == code } ?: PersonalInfo.Gender.UNKNOWN
        } else {
          PersonalInfo.Gender.UNKNOWN
        }
      return PersonalInfo(commonName, address, dateOfBirth, gender)
    }

    private fun readSdkConfig(localConfig: ReadableMap, key: String): SdkConfig? {
      if (!localConfig.hasKey(key)) return null
      val sdkConfigMap = localConfig.getMap(key) ?: return null
      // A missing sdkConfig entry, a null map or a missing tenantID each give null, which sends
      // createConfig to the context-based constructor.
      val tenantIdValue = sdkConfigMap.getString("tenantID") ?: return null
      return object : SdkConfig {
        private val tenantId = tenantIdValue
      }
    }
  }
}
