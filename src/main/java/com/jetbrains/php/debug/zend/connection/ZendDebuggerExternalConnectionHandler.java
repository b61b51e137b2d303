/*
 * Decides whether an incoming Zend Debugger connection is accepted for a project, and routes
 * accepted ones into the project's connection manager. When the project setting asks for it,
 * requests made by Zend Server's own Z-Ray GUI are turned away. Remote file paths are converted
 * from URL form through PhpPathMapper. If profiling is enabled, a one-shot listener waits for the
 * disconnect and then builds and opens a profiler snapshot on a pooled thread.
 */
package com.jetbrains.php.debug.zend.connection;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.connection.ConnectionListener;
import com.jetbrains.php.debug.connection.ConnectionStatus;
import com.jetbrains.php.debug.connection.PhpDebugExternalConnectionHandler;
import com.jetbrains.php.profiler.ProfilerUtil;
import com.jetbrains.php.profiler.model.ProfilerModel;
import com.jetbrains.php.profiler.zend.ZendDebuggerProfilerModelBuilder;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZendDebuggerExternalConnectionHandler extends PhpDebugExternalConnectionHandler<ZendDebuggerConnection> {

  private static final String ZRAY_GUI_INDEX = "gui/public/index.php";
  private static final String ZEND_SERVER_Z_RAY = "/ZendServer/Z-Ray";

  public ZendDebuggerExternalConnectionHandler(@NotNull ZendDebuggerConnection connection, @NotNull ZendDebuggerServer debugServer) {
    super(connection, "php.debugger.ZendDebugger", debugServer);
  }

  @Override
  protected boolean canAcceptConnection(@NotNull Project project, @NotNull String requestUri, @NotNull String remoteFilePath) {
    PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(project).getState();
    // Missing project state counts as ignoring Z-Ray requests, so they are rejected by default.
    boolean ignoreZRaySystemRequests = state == null || state.isZendDebuggerIgnoreZRaySystemRequests();
    // A connection is refused only when the setting is on and the request is a Z-Ray system
    // request. Example: URI "/ZendServer/Z-Ray/x" with a file path ending in
    // "gui/public/index.php" and the setting on gives false.
    return !ignoreZRaySystemRequests || !isZRaySystemRequest(requestUri, remoteFilePath);
  }

  // Requests issued by the Z-Ray GUI of Zend Server itself
  private static boolean isZRaySystemRequest(@NotNull String requestUri, @NotNull String remoteFilePath) {
    // The path is normalized to forward slashes first, so backslash-separated paths also match the
    // suffix.
    return requestUri.startsWith(ZEND_SERVER_Z_RAY) && FileUtil.toSystemIndependentName(remoteFilePath).endsWith(ZRAY_GUI_INDEX);
  }

  @Override
  @NotNull
  protected String extractPath(@NotNull String remoteFilePath) {
    return PhpPathMapper.urlToPath(remoteFilePath);
  }

  @Override
  protected void handleConnection(@NotNull ZendDebuggerConnection connection, @NotNull Project project, @Nullable String serverName) {
    if (connection.getConfiguration().isStartProfiler()) {
      connection.addListener(new ConnectionListener<ZendDebuggerConnection>() {
        @Override
        public void statusChanged(@NotNull ZendDebuggerConnection connection, @NotNull final ConnectionStatus status) {
          if (status == ConnectionStatus.DISCONNECTED) {
            // The listener removes itself, so a snapshot is built once per connection.
            connection.removeListener(this);

            // Building the profiler model runs off the thread that reported the status change.
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
              ZendDebuggerConnection.ProfilerData profilerData = connection.getProfilerData();
              // Without profiler data, nothing is opened.
              if (profilerData != null) {
                ZendDebuggerProfilerModelBuilder builder = new ZendDebuggerProfilerModelBuilder(profilerData);
                ProfilerModel model = builder.build();
                // The snapshot title is the profiled script's file name.
                String title = PathUtil.getFileName(profilerData.getProfilerInfoResponse().getScriptFilePath());
                ProfilerUtil.openProfilerSnapshot(project, title, model);
              }
            });
          }
        }
      });
    }

    // Every connection that reaches here is scheduled, with or without profiling. The profiler
    // listener is attached before scheduling.
    ZendDebuggerExternalConnectionsProjectManager.getInstance(project).scheduleConnection(connection, serverName);
  }
}
