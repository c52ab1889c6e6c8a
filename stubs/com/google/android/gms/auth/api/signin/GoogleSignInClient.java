// Stand-in for Google sign-in's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
  private final Context context;

  GoogleSignInClient(Context context) {
    this.context = context;
  }

  /**
   * Completes at once; the real revocation is asynchronous.
   */
  public Task<Void> revokeAccess() {
    GoogleSignIn.revoke(context);
    return Task.forResult(null);
  }
}
