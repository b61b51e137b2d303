package com.jetbrains.php.debug;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpSshConnection {
  private static final Logger LOG = Logger.getInstance(PhpSshConnection.class);
  public static final String EXPR_SSH_CONNECTION = "$_SERVER['SSH_CONNECTION']";

  private static final int DEFAULT_PORT = 22;

  private final String myHost;
  private final int myPort;

  private PhpSshConnection(@NotNull String host, int port) {
    myHost = host;
    myPort = port;
  }

  @Nullable
  public static PhpSshConnection parse(@Nullable String line) {
    if (StringUtil.isNotEmpty(line)) {
      List<String> data = StringUtil.split(line, " ");
      int size = data.size();
      if (size >= 2) {
        String host = data.get(size - 2).trim();
        // A non-numeric last field does not reject the line: the port falls back to 22.
        int port = parsePort(data.get(size - 1).trim());
        return new PhpSshConnection(host, port);
      }
    }
    return null;
  }

  @NotNull
  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }

  /**
   * Logs at info level and returns 22 on a parse failure, so "abc" gives 22. Signed numbers parse
   * normally, so "-1" gives -1.
   */
  private static int parsePort(@NotNull String port) {
    try {
      return Integer.parseInt(port);
    }
    catch (NumberFormatException e) {
      LOG.info(PhpBundle.message("debug.error.cannot.parse.ssh.connection", port));
      return DEFAULT_PORT;
    }
  }
}
