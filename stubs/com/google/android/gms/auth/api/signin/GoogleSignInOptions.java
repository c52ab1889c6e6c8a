// Stand-in for Google sign-in's GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.fitness.FitnessOptions;

public final class GoogleSignInOptions {
  private GoogleSignInOptions() {
  }

  public static final class Builder {
    /**
     * Drops the extension, which the real builder keeps.
     */
    public Builder addExtension(FitnessOptions extension) {
      return this;
    }

    public GoogleSignInOptions build() {
      return new GoogleSignInOptions();
    }
  }
}
