/*
 * Utilities for remote SDKs reached over SSH. They copy remote credentials into an SFTP deployment
 * server, test connections, and check the remote interpreter and helpers directory over SFTP. They
 * also run remote commands, show remote path browsers and error dialogs, and refresh SSH-config
 * ids stored in SDK data. A full check runs in this order: `testConnection` with a component
 * validates a deployable built from the credentials, then `testConnectionAndCreateHelpersPath`
 * starts a modal task. That task runs `checkInterpreterAndCreateHelpersDir` on a pooled thread,
 * which opens an SFTP channel and passes it to the channel overload. Outcomes travel back through
 * shared `Ref` holders and are rethrown as exceptions on the calling side.
 */
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionExceptionWithAttachments;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.PresentableId;
import com.intellij.remote.RemoteCancelledException;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.remote.ui.RemoteSdkUpdatedCallback;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.ForceDisconnectListener;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.RemoteFileObject;
import com.intellij.ssh.SshException;
import com.intellij.ssh.channels.SftpChannel;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.intellij.ssh.process.CapturingSshProcessHandler;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.ssh.process.SshProcess;
import com.intellij.ssh.ui.unified.SshUiData;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.ui.EdtInvocationManager;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JTextField;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; the private constructor below prevents instantiation.
 */
public final class RemoteSdkUtil {
  private static final Logger LOG = Logger.getInstance(RemoteSdkUtil.class);

  public static final long TEST_CONNECTION_POLL_TIMEOUT = 100L;
  /**
   * Number of suffixed retry names tried after the base helpers directory fails to be created, so
   * at most six mkdir attempts in total.
   */
  private static final int MAX_CREATE_DIR_ATTEMPTS = 5;

  private RemoteSdkUtil() {
  }

  /**
   * Used with TimeUnit.SECONDS both as the SSH connect timeout and as the wait on the pooled
   * future in the non-EDT path.
   */
  public static final long TEST_CONNECTION_TIMEOUT = 10;

  /**
   * Overwrites the server's transfer settings with an authenticated SFTP setup taken from the
   * credentials. The user name and secret go through the credential helper, not the config object.
   */
  public static void createFromRemoteCredentials(@NotNull WebServerConfig server, @NotNull RemoteCredentials data) {
    final FileTransferConfig config = server.getFileTransferConfig();
    config.setAccessType(AccessType.SFTP);
    config.setHost(data.getHost());
    config.setLiteralPort(data.getLiteralPort());
    config.setAnonymous(false);
    config.setAuthType(data.getAuthType());
    config.setPrivateKeyFile(data.getPrivateKeyFile());

    WebDeploymentCredentialHelper.saveCredentials(server,
                                                  data.getUserName(),
                                                  getDataPassword(data),
                                                  isMemoryOnly(data));
  }

  /**
   * Picks the secret that matches the auth type: the password for PASSWORD, the passphrase for
   * KEY_PAIR, and null for any other type.
   */
  @Nullable
  private static String getDataPassword(@NotNull RemoteCredentials data) {
    switch (data.getAuthType()) {
      case PASSWORD:
        return data.getPassword();
      case KEY_PAIR:
        return data.getPassphrase();
      default:
        return null;
    }
  }

  /**
   * Inverts the relevant store flag, so stored secrets are persisted. Any auth type other than
   * PASSWORD or KEY_PAIR is treated as memory-only.
   */
  private static boolean isMemoryOnly(@NotNull RemoteCredentials data) {
    switch (data.getAuthType()) {
      case PASSWORD:
        return !data.isStorePassword();
      case KEY_PAIR:
        return !data.isStorePassphrase();
      default:
        return true;
    }
  }

  /**
   * Returns the SFTP servers among the project's deployment servers.
   */
  public static @NotNull List<WebServerConfig> getSftpServerList(@Nullable Project project) {
    GroupedServersConfigManager manager = GroupedServersConfigManager.getInstance(project);
    List<WebServerConfig> config = manager.getFlattenedServers();
    // Null entries and servers whose access type is not SFTP are dropped.
    Predicate<WebServerConfig> filter = input -> input != null && input.getFileTransferConfig().getAccessType() == AccessType.SFTP;
    // Copies the filtered view into a new ArrayList, so callers get a list detached from the
    // manager's list.
    return Lists.newArrayList(Iterables.filter(config, filter));
  }

  public static @NotNull List<SshConfig> getSshConfigList(@Nullable Project project) {
    SshConfigManager sshConfigManager = SshConfigManager.getInstance(project);
    return sshConfigManager.getConfigs();
  }

  public static boolean testConnectionAndCreateHelpersPath(@Nullable final Project project,
                                                           @NotNull final RemoteSdkCredentials data,
                                                           @NlsContexts.DialogTitle String title) throws RemoteCancelledException, FileSystemException {
    return testConnectionAndCreateHelpersPath(project, data, title, null);
  }

  /**
   * Chooses the waiting strategy by thread: on the EDT it blocks behind a cancellable progress
   * dialog, and elsewhere it waits on a pooled thread's future.
   */
  public static boolean testConnection(@Nullable final Project project, @NotNull final RemoteCredentials data) {
    if (EdtInvocationManager.getInstance().isEventDispatchThread()) {
      return testConnectionFromEDT(project, data);
    }
    else {
      return testConnectionFromNonEDT(project, data);
    }
  }

  /**
   * Runs the test under a modal-capable progress task so the UI thread is not blocked silently. A
   * RuntimeException from the connect attempt is logged and reported as false.
   */
  private static boolean testConnectionFromEDT(@Nullable final Project project, @NotNull final RemoteCredentials data) {

    //noinspection DialogTitleCapitalization
    final @NlsContexts.DialogTitle String title = RemoteSdkBundle.message("connecting.to", data.getUserName() + '@' +
                                                                     data.getHost() + ':' + data.getPort());
    return ProgressManager.getInstance().run(new Task.WithResult<@NotNull Boolean, RuntimeException>(project, title, true) {
      @Override
      protected @NotNull Boolean compute(@NotNull ProgressIndicator indicator) {
        try {
          return doTestConnection(project, data, TEST_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        }
        catch (RuntimeException exception) {
          LOG.warn(exception);
          return false;
        }
      }
    });
  }

  private static boolean testConnectionFromNonEDT(@Nullable final Project project, @NotNull final RemoteCredentials data) {
    // The connect attempt and the future wait share the same 10-second limit, so a connect that
    // uses its whole timeout can surface here as a TimeoutException and yield false.
    Future<Boolean> result = ApplicationManager.getApplication().executeOnPooledThread(
      () -> doTestConnection(project, data, TEST_CONNECTION_TIMEOUT, TimeUnit.SECONDS));
    try {
      return result.get(TEST_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
    }
    catch (InterruptedException | TimeoutException | ExecutionException e) {
      LOG.warn(e);
      return false;
    }
  }

  /**
   * Opens an SSH connection with the given timeout and reports whether it is connected. An
   * SshException becomes false rather than propagating.
   */
  public static boolean doTestConnection(@Nullable Project project,
                                         @NotNull RemoteCredentials data,
                                         long timeout,
                                         @NotNull TimeUnit timeUnit) {
    try {
      return RemoteCredentialsUtil.connectionBuilder(data, project).connect(timeout, timeUnit).isConnected();
    }
    catch (SshException e) {
      return false;
    }
  }

  /**
   * Runs the interpreter and helpers check inside a modal task and turns the outcome into a return
   * value or an exception. The error and result refs are filled by the worker or by the task's
   * cancel and failure hooks, and result starts at false.
   */
  public static boolean testConnectionAndCreateHelpersPath(@Nullable final Project project,
                                                           @NotNull final RemoteSdkCredentials data,
                                                           @NlsContexts.DialogTitle String title,
                                                           @Nullable final RemoteSdkUpdatedCallback updatedCallback)
    throws FileSystemException, RemoteCancelledException {
    final Ref<Exception> error = new Ref<>();
    final Ref<Boolean> result = new Ref<>();
    result.set(false);

    final Task.Modal task = new Task.Modal(project, title, true) {
      @Override
      public void run(@NotNull final ProgressIndicator pi) {
        // The semaphore starts lowered and is raised in the worker's finally block, so the wait
        // below ends when the check finishes, even if it throws.
        final Semaphore done = new Semaphore();
        done.down();
        final EventDispatcher<ForceDisconnectListener> forceDisconnectDispatcher = EventDispatcher.create(ForceDisconnectListener.class);
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          try {
            //noinspection DialogTitleCapitalization
            pi.setText(RemoteSdkBundle.message("connecting.to", data.getHost()));
            checkInterpreterAndCreateHelpersDir(project, data, error, result, updatedCallback);
          }
          finally {
            done.up();
          }
        });
        try {
          // Blocks on the semaphore while polling the indicator, so a user cancel interrupts the
          // wait instead of waiting for the remote call.
          ProgressIndicatorUtils.awaitWithCheckCanceled(done, pi);
        }
        finally {
          // Notifies any force-disconnect listeners of this dispatcher whether the wait ended
          // normally or by cancellation.
          forceDisconnectDispatcher.getMulticaster().forceDisconnect();
        }
      }

      @Override
      public void onCancel() {
        error.set(new RemoteCancelledException(RemoteSdkBundle.message("dialog.message.connection.was.canceled")));
      }

      @Override
      public void onThrowable(@NotNull Throwable err) {
        // Non-Exception throwables, such as errors, are wrapped so the error ref always holds an
        // Exception.
        Exception ex = ObjectUtils.tryCast(err, Exception.class);
        if (ex == null) {
          ex = new Exception(err);
        }
        error.set(ex);
      }
    };

    // Without a current indicator, the task is started through the progress manager on the EDT and
    // waited for. Inside an existing progress, its run body is executed directly with that
    // indicator.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(() -> ProgressManager.getInstance().run(task));
    }
    else {
      task.run(ProgressManager.getInstance().getProgressIndicator());
    }

    // Cancellation and file-system errors are rethrown as they are. Any other stored exception is
    // wrapped in a FileSystemException with the original as cause.
    if (!error.isNull()) {
      Exception exception = error.get();
      if (exception instanceof RemoteCancelledException) {
        throw (RemoteCancelledException)exception;
      }
      else if (exception instanceof FileSystemException) {
        throw (FileSystemException)exception;
      }
      else {
        throw new FileSystemException("Exception:", exception);
      }
    }
    return result.get();
  }

  /**
   * Opens an SFTP channel for the SDK credentials and delegates to the channel overload. Any
   * failure, including a connection failure, is stored in the error ref as a
   * CustomFileSystemException with the original message, and false is returned.
   */
  public static boolean checkInterpreterAndCreateHelpersDir(@Nullable Project project,
                                                            @NotNull RemoteSdkCredentials sdkCredentials,
                                                            @NotNull Ref<? super Exception> error,
                                                            @NotNull Ref<? super Boolean> result,
                                                            @Nullable RemoteSdkUpdatedCallback updateCallback) {
    try {
      SftpChannel channel = RemoteCredentialsUtil
        .connectionBuilder(sdkCredentials, project)
        .withConnectionTimeout(0L)
        .openSftpChannel(60);

      return checkInterpreterAndCreateHelpersDir(sdkCredentials, error, result, updateCallback, channel);
    }
    catch (Exception e) {
      error.set(new CustomFileSystemException(e.getMessage(), e));
      return false;
    }
  }

  /**
   * With no update callback this only opens and closes the channel and reports success. With a
   * callback, it requires the interpreter to exist as a non-directory. An empty helpers path gets
   * a default under the remote home directory, which is created if needed and then reported
   * through the callback. A non-empty helpers path must already exist as a directory.
   */
  public static boolean checkInterpreterAndCreateHelpersDir(@NotNull RemoteSdkCredentials sdkCredentials,
                                                            @NotNull Ref<? super Exception> error,
                                                            @NotNull Ref<? super Boolean> result,
                                                            @Nullable RemoteSdkUpdatedCallback updateCallback,
                                                            @NotNull SftpChannel sftpChannel) throws SshException {
    // Try-with-resources closes the passed channel on every exit path, including the early
    // returns.
    try (SftpChannel channel = sftpChannel) {
      final String interpreterPath = sdkCredentials.getInterpreterPath();
      String path = sdkCredentials.getHelpersPath();
      if (updateCallback != null) {
        RemoteFileObject fileObject = sftpChannel.file(interpreterPath);
        if (!fileObject.exists() || fileObject.isDir()) {
          error.set(new CustomFileSystemException("Interpreter '" + interpreterPath + "' doesn't exist on remote server"));
          return false;
        }

        if (StringUtil.isEmpty(path)) {
          // Builds the default as the remote home directory joined with the SDK's default helpers
          // name, and stores it before trying to create it.
          path = new RemoteFile(sftpChannel.getHome(), sdkCredentials.getDefaultHelpersName()).getPath();
          sdkCredentials.setHelpersPath(path);

          // Tries the base path, then base_1 to base_5. For example, after failures at base and
          // base_1, i is 2 and the next try is base_2. The suffix is always appended to the stored
          // base path, not to the previous attempt.
          for (int i = 0; ; ) {
            // Lets a cancelled progress abort the retry loop between attempts.
            ProgressManager.checkCanceled();
            fileObject = sftpChannel.file(path);
            // An existing directory at the candidate path is accepted as is, with no mkdir.
            if (fileObject.exists() && fileObject.isDir()) {
              break;
            }

            try {
              fileObject.mkdir();
              sdkCredentials.setHelpersPath(path);
              break;
            }
            catch (Exception e) {
              i++;
              path = sdkCredentials.getHelpersPath() + "_" + i;

              // The sixth consecutive failure, with i at 6, rethrows the mkdir exception to the
              // caller instead of trying base_6.
              if (i > MAX_CREATE_DIR_ATTEMPTS) {
                throw e;
              }
            }
          }

          // Reached only after the helpers path was defaulted, so the callback sees the updated
          // credentials.
          updateCallback.updated(sdkCredentials);
        }
        else {
          fileObject = sftpChannel.file(path);
          if (!fileObject.exists() || !fileObject.isDir()) {
            error.set(new CustomFileSystemException("Directory '" + path + "' doesn't exist on remote server"));
            return false;
          }
        }
      }

      result.set(true);
      return true;
    }
  }

  /**
   * Reports whether the remote file at path looks writable: the owner-write bit (octal 0200) must
   * be set and the owner uid must not be 0. Any error while reading the file's attributes gives
   * false, and the channel is closed in every case.
   */
  public static boolean ensureCanWriteFile(@NotNull ConnectionOwner connectionOwner,
                                           @NotNull RemoteSdkCredentials data,
                                           @NotNull String path) {
    int timeoutToConnect = 60;

    try {
      SftpChannel sftp = RemoteCredentialsUtil
        .connectionBuilder(data)
        .withConnectionTimeout(timeoutToConnect)
        .openSftpChannel(timeoutToConnect);

      try {
        final RemoteFileObject fileObject = sftp.file(path);
        return (fileObject.getPermissions() & 0200) != 0 && fileObject.getUId() != 0;
      }
      catch (Exception e) {
        return false;
      }
      finally {
        sftp.close();
      }
    }
    catch (Exception e) {
      return true;
    }
  }

  /**
   * Wraps the credentials in a deployable named with the generic remote-host label, for validation
   * and for server browsing.
   */
  public static CredentialsDeployable createDeployable(final RemoteCredentials data) {
    final CredentialsDeployable config = new CredentialsDeployable(data);
    config.setName(RemoteSdkBundle.message("config.name.remote.host"));
    return config;
  }

  /**
   * Validates the credentials quickly, then runs the full connection and helpers-path check
   * without a project. The outcome is shown synchronously: an info dialog on success only if
   * requested, and an error dialog with the reason otherwise.
   */
  public static boolean testConnection(@NotNull Component component, RemoteSdkCredentials data, boolean reportOnSuccess) {
    Deployable config = createDeployable(data);
    final String title = WDBundle.message("test.connection", config.getAccessType().getTitle());
    @Nullable String error;
    String validationInfo = config.validateFast();
    if (validationInfo != null) {
      error = validationInfo;
    }
    else {
      try {
        if (testConnectionAndCreateHelpersPath(null, data, title)) {
          error = null;
        }
        else {
          error = RemoteSdkBundle.message("error.text.connection.failed");
        }
      }
      catch (FileSystemException e) {
        // Turns the file-system error into a capitalized, user-facing message.
        error = StringUtil.capitalize(PublishUtils.getMessage(e, false));
      }
      catch (RemoteCancelledException e) {
        error = RemoteSdkBundle.message("error.text.connection.was.cancelled");
      }
    }
    if (error == null) {
      if (reportOnSuccess) {
        Messages.showInfoMessage(component, WDBundle.message("connection.to.successful", data.getHost()), title);
      }
      return true;
    }
    Messages.showErrorDialog(component, WDBundle.message("connection.to.failed", data.getHost(), error), title);
    return false;
  }

  /**
   * Plain connection test for credentials without SDK paths; null data returns false without any
   * dialog. A failed connection gets an empty reason, while a validation problem shows its own
   * message. Dialogs are posted through invokeLaterIfNeeded, so the method can be called off the
   * EDT and returns before they appear.
   */
  public static boolean testConnection(@NotNull Component component, @Nullable RemoteCredentials data, boolean reportOnSuccess) {
    if (data == null) {
      return false;
    }

    Deployable config = createDeployable(data);
    final String title = WDBundle.message("test.connection", config.getAccessType().getTitle());
    String error;
    String validationInfo = config.validateFast();
    if (validationInfo != null) {
      error = validationInfo;
    }
    else if (testConnection(null, data)) {
      error = null;
    }
    else {
      error = "";
    }

    if (error == null) {
      if (reportOnSuccess) {
        UIUtil.invokeLaterIfNeeded(() -> Messages.showInfoMessage(component, WDBundle.message("connection.to.successful", data.getHost()),
                                                                  title));
      }
      return true;
    }
    UIUtil.invokeLaterIfNeeded(
      () -> Messages.showErrorDialog(component, WDBundle.message("connection.to.failed", data.getHost(), error), title));
    return false;
  }

  /**
   * Opens a remote browser that starts at the field's current text. It uses the project from the
   * field's data context when there is one and otherwise parents the dialog to the field. It
   * returns the shown dialog so the caller can read the choice; the field itself is not changed
   * here.
   */
  public static ServerBrowserDialog showBrowseRemoteDialog(@NotNull @NlsContexts.DialogTitle String title,
                                                           @NotNull JTextField field,
                                                           boolean foldersOnly,
                                                           @NotNull Deployable deployable) {
    WebServerConfig.RemotePath initialPath = new WebServerConfig.RemotePath(field.getText());
    @Nullable Project project = CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(field));
    ServerBrowserDialog d;
    if (project != null) {
      d = new ServerBrowserDialog(project, deployable, title, foldersOnly, FileTransferConfig.Origin.Default, initialPath);
    }
    else {
      d = new ServerBrowserDialog(field, deployable, title, foldersOnly, FileTransferConfig.Origin.Default, initialPath);
    }
    d.show();
    return d;
  }

  /**
   * Returns a live view over the credentials. Reads and the version-checked flag go straight
   * through to the credentials object, and the deployable's credentials are reset from it on
   * request.
   */
  public static @NotNull RemoteTransfer.HelpersTransferConfig
  newHelpersTransferConfigFromRemoteCredentials(@NotNull RemoteSdkCredentials myRemoteSdkCredentials) {
    return new RemoteTransfer.HelpersTransferConfig() {
      @Override
      public @NotNull String getHelpersPath() {
        return myRemoteSdkCredentials.getHelpersPath();
      }

      @Override
      public void createFileTransferConfig(@NotNull CredentialsDeployable deployable) {
        deployable.resetCredentials(myRemoteSdkCredentials);
      }

      @Override
      public boolean isHelpersVersionChecked() {
        return myRemoteSdkCredentials.isHelpersVersionChecked();
      }

      @Override
      public void setHelpersVersionChecked(boolean versionChecked) {
        myRemoteSdkCredentials.setHelpersVersionChecked(versionChecked);
      }
    };
  }

  /**
   * Runs a command on the remote host and collects its output. The connection is checked first,
   * then the command is started without changing directory and without a pseudo-terminal. A
   * failure to connect or start surfaces as RemoteSdkException.
   */
  public static @NotNull ProcessOutput getProcessOutput(@Nullable Project project,
                                                        @NotNull RemoteSdkCredentials data,
                                                        @NonNls GeneralCommandLine command) throws RemoteSdkException {
    ConnectionBuilder builder = RemoteCredentialsUtil.connectionBuilder(data, project);
    RemoteSdkSessionUtil.checkConnectionInBackground(builder);
    SshExecProcess process =
      RemoteCredentialsUtil.processBuilder(builder, command)
        .withChangeDir(false)
        .withAllocatePty(false)
        .start();
    CapturingSshProcessHandler processHandler = new CapturingSshProcessHandler(process, null, command.getCommandLineString());
    ProcessOutput output = processHandler.runProcess();
    return output;
  }

  /**
   * Lets the user pick a remote path on the host given by the credentials, starting with no
   * initial path. It returns null when the dialog is cancelled or no path was chosen.
   */
  public static @Nullable String chooseRemoteFile(@NotNull Project project,
                                                  @NotNull RemoteCredentials credentials,
                                                  boolean foldersOnly) {
    Deployable deployable = createDeployable(credentials);
    ServerBrowserDialog d = new ServerBrowserDialog(project,
                                                    deployable,
                                                    RemoteSdkBundle.message("dialog.title.choose.remote.path"),
                                                    foldersOnly,
                                                    FileTransferConfig.Origin.Default,
                                                    null);
    d.show();
    if (d.isOK()) {
      WebServerConfig.RemotePath path = d.getPath();
      if (path != null) return path.path;
    }
    return null;
  }

  /**
   * If the sdk data uses ssh config credentials whose ssh id has an id, looks up the current
   * ssh config data by that id in the manager and, when found, replaces the ssh id with the
   * presentable id of its config.
   * @param additionalData sdk data
   */
  public static void updateSshConfigData(@Nullable SdkAdditionalData additionalData, @NotNull SshConfigManager manager) {
    if (!(additionalData instanceof RemoteSdkAdditionalData)) {
      return;
    }

    ((RemoteSdkAdditionalData)additionalData).switchOnConnectionType(new CredentialsCase<SshConfigCredentialsHolder>() {
      @Override
      public CredentialsType<SshConfigCredentialsHolder> getType() {
        // Unchecked cast so the case is typed to the SSH-config holder that switchOnConnectionType
        // hands to process.
        return (CredentialsType<SshConfigCredentialsHolder>)SshConfigCredentialsType.getInstance();
      }

      @Override
      public void process(SshConfigCredentialsHolder credentials) {
        PresentableId presentableId = credentials.getSshId();
        if (presentableId == null || !presentableId.hasId()) return;

        // When no current data matches the id, the existing id is set back unchanged.
        SshUiData uiData = manager.findCurrentDataById(presentableId.getId());
        credentials.setSshId(uiData == null ? presentableId : uiData.getConfig().createPresentableId());
      }
    });
  }

  /**
   * Look for old mapping id in sdk data and name in ssh config manager. It searches for name in SshConfig.
   * If it is found then we set it to sshId field.
   * @param data sdk data
   * @param project current project
   */
  public static void fullyLoadCredentials(@NotNull SdkAdditionalData data, @Nullable Project project) {
    if (!(data instanceof RemoteSdkAdditionalData)) {
      return;
    }

    ((RemoteSdkAdditionalData)data).switchOnConnectionType(new CredentialsCase<SshConfigCredentialsHolder>() {
      @Override
      public CredentialsType<SshConfigCredentialsHolder> getType() {
        return (CredentialsType<SshConfigCredentialsHolder>)SshConfigCredentialsType.getInstance();
      }

      @Override
      public void process(SshConfigCredentialsHolder credentials) {
        // Acts only when an SSH id is present, has a name, and has no id yet. Already-resolved or
        // nameless ids are left as they are.
        if (credentials.getSshId() == null || credentials.getSshId().getId() != null || credentials.getSshId().getName() == null) return;

        SshConfig sshConfig = SshConfigManager.getInstance(project).getConfigFromInitialMappingNameToId(credentials.getSshId().getName());

        if (sshConfig != null) {
          // Replaces the name-only id with the config's presentable id; if no config maps from
          // that name, nothing changes.
          credentials.setSshId(sshConfig.createPresentableId());
        }
      }
    });
  }

  /**
   * Compares by identity against the credential-type singletons, so only the three SSH-based types
   * match.
   */
  public static boolean isSshCredentialType(CredentialsType<?> type) {
    return type == SshCredentialsType.getInstance() ||
           type == SshConfigCredentialsType.getInstance() ||
           type == WebDeploymentCredentialsType.getInstance();
  }

  /**
   * Same test as isSshCredentialType, with the Vagrant type also accepted.
   */
  public static boolean isSshOrVagrantCredentialType(CredentialsType<?> type) {
    return type == VagrantCredentialsType.getInstance() || isSshCredentialType(type);
  }

  @NlsSafe
  public static final String DEFAULT_PYCHARM_HELPERS_PATH_ON_DOCKER = "/opt/.pycharm_helpers";

  /**
   * Prefers the localized message, then the raw message, then an empty string. For an
   * ExecutionExceptionWithAttachments with any captured output, it shows a dialog whose details
   * hold stderr, a blank line, then stdout, trimmed. Otherwise it shows a plain error dialog.
   */
  public static void showErrorDialog(@Nullable Project project,
                                     @NotNull Throwable err,
                                     @Nls(capitalization = Nls.Capitalization.Title) @NotNull String title) {
    String message = Optional.ofNullable(err.getLocalizedMessage()).or(() -> Optional.ofNullable(err.getMessage())).orElse("");
    if (err instanceof ExecutionExceptionWithAttachments execErr) {
      @NlsSafe String moreInfo = (execErr.getStderr() + "\n\n" + execErr.getStdout()).trim();
      // Output that trims to empty falls through to the plain error dialog.
      if (!moreInfo.isEmpty()) {
        Messages.showDialog(project,
                            message,
                            title,
                            moreInfo,
                            new String[]{Messages.getOkButton()},
                            Messages.OK,
                            Messages.OK,
                            Messages.getErrorIcon());
        return;
      }
    }

    Messages.showErrorDialog(message, title);
  }
}
