/*
 * Plugs Xdebug into the PHP debugger's extension point. It supplies the options that turn on
 * remote debugging for an interpreter and starts the listener that Xdebug connects back to. It
 * also tells run configurations how to mark a session: through the XDEBUG_CONFIG environment
 * variable for scripts and the XDEBUG_SESSION_START query parameter for web requests. When the
 * project's cloud settings are enabled, the listener goes through the Xdebug cloud connection.
 * Otherwise it uses one local server per configured debug port, grouped in a composite when there
 * are several. The shared INSTANCE holds no state of its own and reads the per-project settings on
 * each call.
 */
package com.jetbrains.php.debug.xdebug;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.debug.xdebug.cloud.XdebugCloudSettings;
import com.jetbrains.php.debug.xdebug.cloud.connection.XdebugCloudConnectionManager;
import com.jetbrains.php.debug.xdebug.cloud.connection.XdebugCloudServer;
import com.jetbrains.php.debug.xdebug.connection.XdebugCompositeServer;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.connection.XdebugServer;
import com.jetbrains.php.debug.xdebug.connection.XdebugServerConnectionManager;
import com.jetbrains.php.debug.xdebug.debugger.XdebugDriver;
import com.jetbrains.php.debug.xdebug.options.XdebugConfigurationOptionsManager;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.util.QueryString;
import com.jetbrains.php.util.connection.PhpConnectionInitCallback;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugExtension implements PhpDebugExtension {
  public static final XdebugExtension INSTANCE = new XdebugExtension();
  public static final String NAME = "xdebug";
  private static final String PARAMETER_XDEBUG_SESSION_START = "XDEBUG_SESSION_START";
  private static final String ENV_XDEBUG_CONFIG = "XDEBUG_CONFIG";

  @NotNull
  @Override
  public String getId() {
    return NAME;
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
    PhpProjectDebugConfiguration.State debugState = PhpProjectDebugConfiguration.getInstance(project).getState();
    // Points Xdebug back at remoteHost on the configured single debug port, with remote mode
    // "req".
    return XdebugConfigurationOptionsManager.getConfigurationOptionsProvider(project, interpreter).enable()
      .addXdebugRemoteMode("req")
      .addXdebugRemotePort(debugState.getXDebugDebugPort())
      .addXdebugRemoteHost(remoteHost)
      .createXdebugConfigurations();
  }

  @NotNull
  @Override
  public PhpIncomingDebugConnectionServer<XdebugConnection> startDebugServer(@NotNull Project project,
                                                                             @Nullable PhpConnectionInitCallback callback)
    throws ExecutionException {
    XdebugCloudSettings.State cloudSettings = XdebugCloudSettings.getInstance(project).getState();
    // Cloud mode takes priority: when it is enabled, the locally configured ports are not
    // consulted at all.
    if (cloudSettings.isEnabled()) {
      // A null callback is replaced by an empty lambda, so the cloud manager always receives a
      // non-null callback.
      return XdebugCloudConnectionManager.getInstance().start(cloudSettings.getCloudId(), cloudSettings.getCloudHost(),
                                                              cloudSettings.getCloudPort(),
                                                              callback != null ? callback : e -> {});
    }

    PhpProjectDebugConfiguration.State debugState = PhpProjectDebugConfiguration.getInstance(project).getState();
    // Copied into a set so that a port listed twice starts only one server.
    Set<Integer> lastUsedPorts = new HashSet<>(debugState.getXDebugDebugPorts());
    // Having no port configured is reported to the user as an error rather than falling back to
    // some default port.
    if (lastUsedPorts.isEmpty()) {
      throw new ExecutionException(PhpBundle.message("validation.value.is.not.specified.or.invalid",
                                                     PhpBundle.message("PhpDebugConfigurable.xdebug.debug.port")));
    }

    // With one port, the plain server is returned without a composite wrapper.
    if (lastUsedPorts.size() == 1) {
      return startDebugServer(project, lastUsedPorts.iterator().next(), callback);
    }
    else {
      // Several ports configured: listen on each of them through one composite server
      List<PhpIncomingDebugConnectionServer<XdebugConnection>> servers = new ArrayList<>();
      for (Integer port : lastUsedPorts) {
        // Every server gets the same callback, so on this path onInit runs once per port; with
        // ports 9000 and 9003 it runs twice.
        servers.add(startDebugServer(project, port, callback));
      }
      return new XdebugCompositeServer(servers);
    }
  }

  @NotNull
  @Override
  public PhpIncomingDebugConnectionServer<XdebugConnection> startLocalDebugServer(@NotNull Project project)
    throws ExecutionException {
    // Reads only the single debug-port setting. It ignores both the cloud settings and the port
    // list that startDebugServer(project, callback) consults.
    int debugPort = PhpProjectDebugConfiguration.getInstance(project).getState().getXDebugDebugPort();
    return startDebugServer(project, debugPort, null);
  }

  @Override
  @NotNull
  public PhpIncomingDebugConnectionServer<XdebugConnection> startDebugServer(@NotNull Project project,
                                                                             int port,
                                                                             @Nullable PhpConnectionInitCallback callback)
    throws ExecutionException {
    // The callback is notified only after the server has started, so if start throws, onInit is
    // never called.
    XdebugServer server = XdebugServerConnectionManager.getInstance().start(port);
    if (callback != null) {
      // The callback is always given null on this local path.
      callback.onInit(null);
    }
    return server;
  }

  @NotNull
  @Override
  public PhpDebugConnectionManager createDebugConnectionManager() {
    return new PhpDebugConnectionManager<XdebugConnection>();
  }

  @NotNull
  @Override
  public PhpDebugDriver getDebugDriver() {
    return XdebugDriver.INSTANCE;
  }

  @NotNull
  @Override
  public Map<String, String> getDebugEnv(@NotNull Project project, boolean breakAtTheFirstLine, @NotNull String sessionId) {
    // Returns a new map holding only XDEBUG_CONFIG; breakAtTheFirstLine is not used. For a session
    // id "abc", the value is "idekey=abc".
    Map<String, String> envs = new HashMap<>();
    envs.put(ENV_XDEBUG_CONFIG, "idekey=" + sessionId);
    return envs;
  }

  @NotNull
  @Override
  public QueryString getDebugQuery(@NotNull Project project, boolean breakAtFistLine, @NotNull String sessionId) {
    // Only the session-start parameter is added, with sessionId as its value; breakAtFistLine is
    // not used. For session id "abc", the query holds the pair XDEBUG_SESSION_START and "abc".
    QueryString queryString = new QueryString();
    queryString.addParameter(PARAMETER_XDEBUG_SESSION_START, sessionId);
    return queryString;
  }
}
