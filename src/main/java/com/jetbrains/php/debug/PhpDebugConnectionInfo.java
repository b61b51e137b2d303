package com.jetbrains.php.debug;

import com.intellij.openapi.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is known about a debugger connection once it is initialized: the engine that connected, its version, the PHP version it
 * runs in, the session id and the script it started with.
 */
public interface PhpDebugConnectionInfo {
  @NotNull
  String getEngineName();

  /**
   * Null until the engine has reported it.
   */
  @Nullable
  Version getEngineVersion();

  /**
   * Null when the engine does not report it.
   */
  @Nullable
  String getPhpVersion();

  /**
   * PhpDebugSessionLogger starts every log line of a session with this id.
   */
  @NotNull
  String getSessionId();

  @NotNull
  String getFilePath();
}
