// Stand-in for the mock card SDK's SessionConfig: the keys, dates, personal information and
// passwords a simulated card session is built with, from an SdkConfig or from the app's context.
package wl;

import android.content.Context;
import java.time.LocalDateTime;

public class SessionConfig {
  public final SdkConfig sdkConfig;
  public final Context context;
  public final Long digitalSignatureKeySeed;
  public final Long userAuthenticationKeySeed;
  public final LocalDateTime certNotBefore;
  public final LocalDateTime certNotAfter;
  public final Long inputSupportVerificationKeySeed;
  public final Long inputSupportAuthenticationKeySeed;
  public final Long confirmationVerificationKeySeed;
  public final Long confirmationAuthenticationKeySeed;
  public final PersonalInfo personalInfo;
  public final Long myNumber;
  public final String digitalSignaturePassword;
  public final String userAuthenticationPassword;
  public final String inputSupportPassword;
  public final String securityCode;

  public SessionConfig(SdkConfig sdkConfig, Long digitalSignatureKeySeed,
      Long userAuthenticationKeySeed, LocalDateTime certNotBefore, LocalDateTime certNotAfter,
      Long inputSupportVerificationKeySeed, Long inputSupportAuthenticationKeySeed,
      Long confirmationVerificationKeySeed, Long confirmationAuthenticationKeySeed,
      PersonalInfo personalInfo, Long myNumber, String digitalSignaturePassword,
      String userAuthenticationPassword, String inputSupportPassword, String securityCode) {
    this(sdkConfig, null, digitalSignatureKeySeed, userAuthenticationKeySeed, certNotBefore,
        certNotAfter, inputSupportVerificationKeySeed, inputSupportAuthenticationKeySeed,
        confirmationVerificationKeySeed, confirmationAuthenticationKeySeed, personalInfo, myNumber,
        digitalSignaturePassword, userAuthenticationPassword, inputSupportPassword, securityCode);
  }

  public SessionConfig(Context context, Long digitalSignatureKeySeed,
      Long userAuthenticationKeySeed, LocalDateTime certNotBefore, LocalDateTime certNotAfter,
      Long inputSupportVerificationKeySeed, Long inputSupportAuthenticationKeySeed,
      Long confirmationVerificationKeySeed, Long confirmationAuthenticationKeySeed,
      PersonalInfo personalInfo, Long myNumber, String digitalSignaturePassword,
      String userAuthenticationPassword, String inputSupportPassword, String securityCode) {
    this(null, context, digitalSignatureKeySeed, userAuthenticationKeySeed, certNotBefore,
        certNotAfter, inputSupportVerificationKeySeed, inputSupportAuthenticationKeySeed,
        confirmationVerificationKeySeed, confirmationAuthenticationKeySeed, personalInfo, myNumber,
        digitalSignaturePassword, userAuthenticationPassword, inputSupportPassword, securityCode);
  }

  private SessionConfig(SdkConfig sdkConfig, Context context, Long digitalSignatureKeySeed,
      Long userAuthenticationKeySeed, LocalDateTime certNotBefore, LocalDateTime certNotAfter,
      Long inputSupportVerificationKeySeed, Long inputSupportAuthenticationKeySeed,
      Long confirmationVerificationKeySeed, Long confirmationAuthenticationKeySeed,
      PersonalInfo personalInfo, Long myNumber, String digitalSignaturePassword,
      String userAuthenticationPassword, String inputSupportPassword, String securityCode) {
    this.sdkConfig = sdkConfig;
    this.context = context;
    this.digitalSignatureKeySeed = digitalSignatureKeySeed;
    this.userAuthenticationKeySeed = userAuthenticationKeySeed;
    this.certNotBefore = certNotBefore;
    this.certNotAfter = certNotAfter;
    this.inputSupportVerificationKeySeed = inputSupportVerificationKeySeed;
    this.inputSupportAuthenticationKeySeed = inputSupportAuthenticationKeySeed;
    this.confirmationVerificationKeySeed = confirmationVerificationKeySeed;
    this.confirmationAuthenticationKeySeed = confirmationAuthenticationKeySeed;
    this.personalInfo = personalInfo;
    this.myNumber = myNumber;
    this.digitalSignaturePassword = digitalSignaturePassword;
    this.userAuthenticationPassword = userAuthenticationPassword;
    this.inputSupportPassword = inputSupportPassword;
    this.securityCode = securityCode;
  }
}
