// Stand-in for Expo's legacy UIManager: registers and unregisters an ActivityEventListener, which
// then sees the activity's results and new intents.
package expo.modules.core.interfaces.services

import expo.modules.core.interfaces.ActivityEventListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A class here; Expo's UIManager is an interface.
 */
class UIManager {
    val listeners = CopyOnWriteArrayList<ActivityEventListener>()

    fun registerActivityEventListener(listener: ActivityEventListener) {
        listeners += listener
    }

    fun unregisterActivityEventListener(listener: ActivityEventListener) {
        listeners -= listener
    }
}
