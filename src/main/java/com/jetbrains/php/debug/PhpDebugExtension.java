package com.jetbrains.php.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.util.QueryString;
import com.jetbrains.php.util.connection.PhpConnectionInitCallback;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A PHP debugger engine (Xdebug, Zend Debugger): how PHP is told to debug, which server accepts its connections and which driver
 * talks to it. Registered under the extension point com.jetbrains.php.debugExtension.
 */
public interface PhpDebugExtension {
  @NotNull
  String getId();

  @NotNull
  String getName();

  /**
   * The interpreter options that make PHP connect to the IDE at remoteHost on the project's debug port.
   */
  @NotNull
  List<PhpConfigurationOption> getDebugConfigurationsOptions(@NotNull Project project, @NotNull String remoteHost,
                                                             @NotNull PhpInterpreter interpreter);

  /**
   * Starts listening on the project's debug port(s).
   */
  @NotNull
  PhpIncomingDebugConnectionServer startDebugServer(@NotNull Project project, @Nullable PhpConnectionInitCallback callback)
    throws ExecutionException;

  /**
   * Unlike the startDebugServer overloads, this one takes no init callback.
   */
  @NotNull
  PhpIncomingDebugConnectionServer startLocalDebugServer(@NotNull Project project) throws ExecutionException;

  /**
   * Listens on the given port instead of the ports from the project's debug settings. The callback
   * may be null.
   */
  @NotNull
  PhpIncomingDebugConnectionServer startDebugServer(@NotNull Project project, int port, @Nullable PhpConnectionInitCallback callback)
    throws ExecutionException;

  @NotNull
  PhpDebugConnectionManager createDebugConnectionManager();

  @NotNull
  PhpDebugDriver getDebugDriver();

  /**
   * The environment that makes a PHP process started by the IDE open a debug session with the given id.
   */
  @NotNull
  Map<String, String> getDebugEnv(@NotNull Project project, boolean breakAtFirstLine, @NotNull String sessionId);

  /**
   * The query that makes a web request open a debug session with the given id.
   */
  @NotNull
  QueryString getDebugQuery(@NotNull Project project, boolean breakAtFirstLine, @NotNull String sessionId);
}
