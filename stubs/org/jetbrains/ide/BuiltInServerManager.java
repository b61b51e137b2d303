// Stand-in for the IDE platform's BuiltInServerManager: the loopback port of the built-in server, set by -Dbuilt.in.server.port.
package org.jetbrains.ide;

public final class BuiltInServerManager {
  private static final BuiltInServerManager ourInstance = new BuiltInServerManager();

  public static BuiltInServerManager getInstance() { return ourInstance; }

  /**
   * Here a property sets it; the platform gives its running server's port.
   */
  public int getPort() { return Integer.getInteger("built.in.server.port", 63342); }

  /** Whether the URL points at this built-in server (loopback host and its port). */
  public boolean isOnBuiltInWebServer(@org.jetbrains.annotations.Nullable com.intellij.util.Url url) {
    if (url == null || url.getAuthority() == null) return false;
    java.net.URI uri = java.net.URI.create(url.toExternalForm());
    String host = uri.getHost();
    return uri.getPort() == getPort() && ("localhost".equals(host) || "127.0.0.1".equals(host) || "[::1]".equals(host));
  }

  /** This host's built-in server asks for no token, so the URL stays as it is. */
  public @org.jetbrains.annotations.NotNull com.intellij.util.Url addAuthToken(@org.jetbrains.annotations.NotNull com.intellij.util.Url url) { return url; }
}
