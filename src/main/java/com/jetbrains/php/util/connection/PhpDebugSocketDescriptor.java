/*
 * Immutable value of cloud id, host and port that identifies a debug listening socket. It can also
 * test whether it matches a given triple, where two different spellings of the local host count as
 * the same host.
 */
package com.jetbrains.php.util.connection;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.NetUtils;

import org.jetbrains.annotations.NotNull;

public class PhpDebugSocketDescriptor {
  @NotNull
  private final String myCloudId;
  @NotNull
  private final String myHost;
  private final int myPort;

  public PhpDebugSocketDescriptor(@NotNull String cloudId, @NotNull String remoteHost, int port) {
    myCloudId = cloudId;
    myHost = remoteHost;
    myPort = port;
  }

  @NotNull
  public String getCloudId() {
    return myCloudId;
  }

  public int getPort() {
    return myPort;
  }

  public boolean isEqual(@NotNull String cloudId, @NotNull String host, int port) {
    return myPort == port && hostsEqual(myHost, host) && StringUtil.equals(myCloudId, cloudId);
  }

  /**
   * Any two hosts that NetUtils.isLocalhost accepts compare equal; otherwise the two strings must
   * match exactly.
   */
  private static boolean hostsEqual(@NotNull String first, @NotNull String second) {
    if (NetUtils.isLocalhost(first) && NetUtils.isLocalhost(second)) {
      return true;
    }
    return StringUtil.equals(first, second);
  }
}
