// Stand-in for the IDE platform's NetUtils: network helpers.
package com.intellij.util.net;

import org.jetbrains.annotations.Nullable;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetUtils {
  private NetUtils() { }

  /** Whether the host name or address is a loopback address ("localhost", 127.x.x.x, ::1). */
  public static boolean isLocalhost(@Nullable String hostName) {
    if (hostName == null) return false;
    String host = hostName.startsWith("[") && hostName.endsWith("]") ? hostName.substring(1, hostName.length() - 1) : hostName;
    if (host.equalsIgnoreCase("localhost")) return true;
    if (!host.matches("[0-9.]+|[0-9a-fA-F:]+")) return false;
    try {
      return InetAddress.getByName(host).isLoopbackAddress();
    }
    catch (UnknownHostException e) {
      return false;
    }
  }
}
