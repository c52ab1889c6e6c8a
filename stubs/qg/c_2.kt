// Stand-in for Expo's legacy UIManager: f registers and b unregisters an ActivityEventListener,
// which then sees the activity's results and new intents.
package qg

import events.ActivityEventListener
import java.util.concurrent.CopyOnWriteArrayList

class c_2 {
    val listeners = CopyOnWriteArrayList<ActivityEventListener>()

    fun f(listener: ActivityEventListener) {
        listeners += listener
    }

    fun b(listener: ActivityEventListener) {
        listeners -= listener
    }
}
