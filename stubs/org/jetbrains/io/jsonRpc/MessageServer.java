// Stand-in for the IDE platform's built-in server MessageServer: receives the text messages of connected clients.
package org.jetbrains.io.jsonRpc;

import org.jetbrains.annotations.NotNull;

public interface MessageServer {
  void messageReceived(@NotNull Client client, @NotNull CharSequence message);
}
