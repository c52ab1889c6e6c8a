// Stand-in for Google sign-in's GoogleSignInClient: B() is revokeAccess.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
  private final Context context;

  GoogleSignInClient(Context context) {
    this.context = context;
  }

  public Task<Void> B() {
    GoogleSignIn.revoke(context);
    return Task.forResult(null);
  }
}
