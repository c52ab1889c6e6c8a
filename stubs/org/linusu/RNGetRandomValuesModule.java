// Stand-in for react-native-get-random-values' native module: getRandomBase64 returns Base64 of
// byteLength bytes from SecureRandom.
package org.linusu;

import android.util.Base64;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import java.security.SecureRandom;

public class RNGetRandomValuesModule extends ReactContextBaseJavaModule {
  private final SecureRandom random = new SecureRandom();

  public RNGetRandomValuesModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNGetRandomValues";
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getRandomBase64(int byteLength) {
    byte[] bytes = new byte[byteLength];
    random.nextBytes(bytes);
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }
}
