package com.jetbrains.php.debug.zend;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerServer;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerServerConnectionManager;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerDriver;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.util.QueryString;
import com.jetbrains.php.util.connection.PhpConnectionInitCallback;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless Zend Debugger integration; INSTANCE is shared. A debug session is asked for with the Zend Debugger's query
 * parameters: in the QUERY_STRING environment of a PHP process, or in the query of a web request.
 */
public class ZendDebuggerExtension implements PhpDebugExtension {
  public static final ZendDebuggerExtension INSTANCE = new ZendDebuggerExtension();
  public static final String NAME = "Zend Debugger";
  private static final String ID = "zend_debugger";
  private static final String ENV_QUERY_STRING = "QUERY_STRING";

  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @NotNull
  @Override
  public String getName() {
    return NAME;
  }

  @NotNull
  @Override
  public List<PhpConfigurationOption> getDebugConfigurationsOptions(@NotNull Project project,
                                                                    @NotNull String remoteHost,
                                                                    @NotNull PhpInterpreter interpreter) {
    // The engine only connects to hosts it allows.
    List<PhpConfigurationOption> options = new ArrayList<>();
    options.add(new PhpConfigurationOption("zend_debugger.allow_hosts", remoteHost));
    options.add(new PhpConfigurationOption("zend_debugger.expose_remotely", "always"));
    return options;
  }

  @NotNull
  @Override
  public PhpIncomingDebugConnectionServer<ZendDebuggerConnection> startDebugServer(@NotNull Project project,
                                                                                   @Nullable PhpConnectionInitCallback callback)
    throws ExecutionException {
    int port = PhpProjectDebugConfiguration.getInstance(project).getState().getZendDebuggerDebugPort();
    return startDebugServer(project, port, callback);
  }

  @NotNull
  @Override
  public PhpIncomingDebugConnectionServer<ZendDebuggerConnection> startLocalDebugServer(@NotNull Project project) throws ExecutionException {
    int port = PhpProjectDebugConfiguration.getInstance(project).getState().getZendDebuggerDebugPort();
    return startDebugServer(project, port, null);
  }

  @NotNull
  @Override
  public PhpIncomingDebugConnectionServer<ZendDebuggerConnection> startDebugServer(@NotNull Project project,
                                                                                   int port,
                                                                                   @Nullable PhpConnectionInitCallback callback)
    throws ExecutionException {
    ZendDebuggerServer server = ZendDebuggerServerConnectionManager.getInstance().start(port);
    if (callback != null) {
      callback.onInit(null);
    }
    return server;
  }

  @NotNull
  @Override
  public PhpDebugConnectionManager createDebugConnectionManager() {
    return new PhpDebugConnectionManager<ZendDebuggerConnection>();
  }

  @NotNull
  @Override
  public PhpDebugDriver getDebugDriver() {
    return ZendDebuggerDriver.INSTANCE;
  }

  @NotNull
  @Override
  public Map<String, String> getDebugEnv(@NotNull Project project, boolean breakAtFirstLine, @NotNull String sessionId) {
    Map<String, String> envs = new HashMap<>();
    envs.put(ENV_QUERY_STRING, getDebugQuery(project, breakAtFirstLine, sessionId).toString());
    return envs;
  }

  @NotNull
  @Override
  public QueryString getDebugQuery(@NotNull Project project, boolean breakAtFirstLine, @NotNull String sessionId) {
    int port = PhpProjectDebugConfiguration.getInstance(project).getState().getZendDebuggerDebugPort();
    QueryString query = new QueryString();
    query.addParameter("start_debug", "1");
    query.addParameter("debug_host", "127.0.0.1");
    query.addParameter("debug_port", String.valueOf(port));
    query.addParameter("debug_stop", breakAtFirstLine ? "1" : "0");
    query.addParameter("no_remote", "1");
    query.addParameter("debug_session_id", sessionId);
    return query;
  }
}
