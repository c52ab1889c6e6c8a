// Stand-in for the mock card SDK's ReaderSession (a vendor SDK that simulates a card session): it
// holds its config, its event listener and whether it was closed.
package vl;

import android.app.Activity;
import android.content.Context;
import wl.SessionConfig;

public class ReaderSession {
  public enum ConnectionEvent {
    ConnectionEstablished
  }

  public interface EventListener {
    void onEvent(ConnectionEvent event);
  }

  public final SessionConfig config;
  private EventListener eventListener = event -> { };
  private boolean closed;

  public ReaderSession(Context context, Activity activity) {
    this(context, activity, null);
  }

  public ReaderSession(Context context, Activity activity, SessionConfig config) {
    this.config = config;
  }

  public void setEventListener(EventListener listener) {
    eventListener = listener;
  }

  public EventListener getEventListener() {
    return eventListener;
  }

  public void close() {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }
}
