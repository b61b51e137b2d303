package com.jetbrains.php.debug.validation;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.servers.PhpServer;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the debugger validation of a web server: the server the supplier gives at that moment (its host and port make the URL to
 * validate), or the form's own default when there is none.
 */
public class PhpValidateWebServerAction extends DumbAwareAction {
  private final Supplier<PhpServer> myServerProducer;

  public PhpValidateWebServerAction(@NotNull Supplier<PhpServer> serverProducer) {
    super("Validate");
    myServerProducer = serverProducer;
  }

  /**
   * The URL of the server ("http://host:port", the port left out when it is 80), or null without a server or host.
   */
  @Nullable
  public static String getServerUrl(@Nullable PhpServer server) {
    // Null makes the dialog fall back to its own default URL.
    if (server == null || server.getHost() == null || server.getHost().isEmpty()) return null;
    int port = server.getPort();
    return "http://" + server.getHost() + (port > 0 && port != 80 ? ":" + port : "");
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    // The supplier is asked at click time, so unsaved edits to the server are validated.
    new PhpWebServerValidationDialog(project, getServerUrl(myServerProducer.get())).show();
  }
}
