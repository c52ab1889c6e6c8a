// Stand-in for the chat SDK's ChannelIO (a chat service, not rebuilt): initialize does
// nothing.
package com.zoyi.channel.plugin.android;

import android.app.Application;

public final class ChannelIO {
  private ChannelIO() {
  }

  public static void initialize(Application application) {
  }
}
