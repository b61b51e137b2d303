package com.jetbrains.php.debug.xdebug.proxy;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpOutputMessage;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that sends one command to the DBGp proxy of the project's proxy settings, reads the proxy's answer and tells the user
 * how it went.
 */
public abstract class DBGPProxyActionBase extends DumbAwareAction {
  private static final int TIMEOUT_MS = 10000;

  protected DBGPProxyActionBase(@Nullable @Nls String text, @Nullable @Nls String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  @NotNull
  protected abstract DbgpOutputMessage createOutputMessage(@NotNull Project project);

  @NotNull
  protected abstract ResponseResult createResponseResult(@NotNull DbgpInputMessage inputMessage);

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    String title = StringUtil.notNullize(getTemplatePresentation().getText());
    new Task.Backgroundable(project, title) {
      private ResponseResult myResult;

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        myResult = perform(project);
      }

      @Override
      public void onSuccess() {
        ResponseResult result = myResult;
        PhpDebugUtil.NOTIFICATION_GROUP
          .createNotification(title, result.getMessage(),
                              result.isSuccess() ? NotificationType.INFORMATION : NotificationType.ERROR)
          .notify(project);
      }
    }.queue();
  }

  /**
   * Sends the command to the proxy and reads its answer; a proxy that cannot be reached gives an error result with the reason.
   */
  @NotNull
  public ResponseResult perform(@NotNull Project project) {
    DBGPProxySettings.State settings = DBGPProxySettings.getInstance(project).getState();
    String host = settings.getProxyHost();
    if (StringUtil.isEmpty(host)) {
      return ResponseResult.createErrorResponseResult("DBGp proxy host is not set");
    }
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(host, settings.getProxyPort()), TIMEOUT_MS);
      socket.setSoTimeout(TIMEOUT_MS);
      Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
      createOutputMessage(project).serialize(writer);
      writer.write(0);
      writer.flush();
      return createResponseResult(DbgpUtil.readMessageFromProxyServer(socket.getInputStream()));
    }
    catch (IOException ex) {
      return ResponseResult.createErrorResponseResult(StringUtil.notNullize(ex.getMessage(), ex.getClass().getSimpleName()));
    }
  }

  /**
   * The outcome of a proxy command: success or not, with the message for the user.
   */
  public static final class ResponseResult {
    private final boolean mySuccess;
    @NotNull private final String myMessage;

    private ResponseResult(boolean success, @NotNull String message) {
      mySuccess = success;
      myMessage = message;
    }

    @NotNull
    public static ResponseResult createSuccessResponseResult(@NotNull @Nls String message) {
      return new ResponseResult(true, message);
    }

    @NotNull
    public static ResponseResult createErrorResponseResult(@Nullable @Nls String message) {
      return new ResponseResult(false, StringUtil.isEmpty(message) ? "The DBGp proxy refused the command" : message);
    }

    @NotNull
    public static ResponseResult createErrorResponseResult() {
      return createErrorResponseResult(null);
    }

    public boolean isSuccess() {
      return mySuccess;
    }

    @NotNull
    public String getMessage() {
      return myMessage;
    }
  }
}
