package com.jetbrains.php.debug;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Version;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the start, the debugger settings and the end of each debug session to the log, so that a failing setup can be reported
 * with what the engine said about itself. Only active while debug logging of this class is enabled.
 */
public final class PhpDebugSessionLogger {
  private static final Logger LOG = Logger.getInstance(PhpDebugSessionLogger.class);
  /**
   * A stateless singleton shared by every caller.
   */
  private static final PhpDebugSessionLogger INSTANCE = new PhpDebugSessionLogger();

  private PhpDebugSessionLogger() {
  }

  @NotNull
  public static PhpDebugSessionLogger getInstance() {
    return INSTANCE;
  }

  public boolean isEnabled() {
    return LOG.isDebugEnabled();
  }

  public void logSessionStarted(@NotNull PhpDebugConnectionInfo connection, boolean isExternalConnection, boolean isZeroConfigConnection) {
    // The check comes first so the message string is not built while debug logging is off.
    if (!isEnabled()) return;
    Version version = connection.getEngineVersion();
    // Parts that are null or false are left out, for example "session s1 started: Xdebug, file
    // /var/www/index.php, external".
    LOG.debug("session " + connection.getSessionId() + " started: " + connection.getEngineName() +
              (version != null ? " " + version : "") +
              (connection.getPhpVersion() != null ? ", PHP " + connection.getPhpVersion() : "") +
              ", file " + connection.getFilePath() +
              (isExternalConnection ? ", external" : "") +
              (isZeroConfigConnection ? ", zero-configuration" : ""));
  }

  public void logDebugConfig(@NotNull PhpDebugConnectionInfo connection, String @NotNull [] configurations) {
    if (!isEnabled()) return;
    LOG.debug("session " + connection.getSessionId() + " settings: " + Arrays.toString(configurations));
  }

  public void logSessionEnded(@NotNull PhpDebugConnectionInfo connection) {
    if (!isEnabled()) return;
    LOG.debug("session " + connection.getSessionId() + " ended");
  }
}
