// Stand-in for Expo's Permissions interface and its helpers that answer a promise with the
// permissions' state.
package expo.modules.interfaces.permissions;

import expo.modules.kotlin.Promise;

public interface Permissions {
  void getPermissionsWithPromise(Promise promise, String... permissions);

  void askForPermissionsWithPromise(Promise promise, String... permissions);

  static void getPermissionsWithPermissionsManager(Permissions manager, Promise promise, String... permissions) {
    if (manager == null) {
      promise.reject("E_NO_PERMISSIONS", "Permissions module is null.", null);
      return;
    }
    manager.getPermissionsWithPromise(promise, permissions);
  }

  static void askForPermissionsWithPermissionsManager(Permissions manager, Promise promise, String... permissions) {
    if (manager == null) {
      promise.reject("E_NO_PERMISSIONS", "Permissions module is null.", null);
      return;
    }
    manager.askForPermissionsWithPromise(promise, permissions);
  }
}
