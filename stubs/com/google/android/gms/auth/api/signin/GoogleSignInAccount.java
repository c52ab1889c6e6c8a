// Stand-in for Google sign-in's GoogleSignInAccount: the account and the Fit data types it granted.
// The placeholder account of an app that has not signed in has no email.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public final class GoogleSignInAccount {
  private final String email;
  private final Set<String> grantedTypeNames;

  GoogleSignInAccount(String email, Set<String> grantedTypeNames) {
    this.email = email;
    this.grantedTypeNames = grantedTypeNames;
  }

  public String getEmail() {
    return email;
  }

  /**
   * The real class gives granted Scopes, not type names.
   */
  public Set<String> getGrantedTypeNames() {
    return grantedTypeNames;
  }
}
