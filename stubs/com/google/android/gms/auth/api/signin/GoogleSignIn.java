// Stand-in for Google sign-in (a sign-in service, not rebuilt): each app has at most one signed-in
// account. requestPermissions starts the consent screen, an activity, for result; its result intent
// decides: "email" names the account that granted the requested types, "statusCode" a failure
// (12501 cancelled, 7 network error).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class GoogleSignIn {
  public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
  private static final Map<Context, GoogleSignInAccount> accounts = new WeakHashMap<>();
  private static Context pendingContext;
  private static FitnessOptions pendingOptions;

  private GoogleSignIn() {
  }

  public static synchronized GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
    GoogleSignInAccount account = accounts.get(context.getApplicationContext());
    return account != null ? account : new GoogleSignInAccount(null, Collections.emptySet());
  }

  public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
    return account.getEmail() != null && account.getGrantedTypeNames().containsAll(options.getTypeNames());
  }

  /**
   * The account argument is ignored here, where the real call asks consent for that account.
   */
  public static synchronized void requestPermissions(
      Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
    pendingContext = activity.getApplicationContext();
    pendingOptions = options;
    activity.startActivityForResult(new Intent(ACTION_CONSENT).setPackage("com.google.android.gms"), requestCode);
  }

  public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    int status = data == null ? 8 : data.getIntExtra("statusCode", 0);
    String email = data == null ? null : data.getStringExtra("email");
    if (status == 0 && (email == null || pendingContext == null)) status = 8;
    if (status != 0) return Task.forException(new ApiException(status));
    Set<String> granted = new LinkedHashSet<>(getAccountForExtension(pendingContext, pendingOptions).getGrantedTypeNames());
    granted.addAll(pendingOptions.getTypeNames());
    GoogleSignInAccount account = new GoogleSignInAccount(email, granted);
    accounts.put(pendingContext, account);
    return Task.forResult(account);
  }

  /**
   * The options are ignored here, where the real client is configured by them.
   */
  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient(context.getApplicationContext());
  }

  public static synchronized void revoke(Context context) {
    accounts.remove(context.getApplicationContext());
  }
}
