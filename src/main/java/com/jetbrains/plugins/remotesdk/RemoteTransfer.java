/*
 * Uploads IDE helper files to a remote host over a deployment connection, and gives subclasses a
 * base for other remote file actions. A subclass calls uploadHelpers, which queues a task from
 * createTask that runs doCopyHelpers. That method opens a connection, wraps it in a
 * RemoteSdkExecutionContext and compares the remote build.txt with the local IDE build. If an
 * upload is needed, it scans the local helper paths into transfer operations, appends one that
 * rewrites the version file, and runs them in order through executeOperationsBatch. The
 * HelpersTransferConfig supplies the remote helpers path and holds the flag that lets later
 * non-forced uploads skip all of this.
 */
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.intellij.diagnostic.PerformanceWatcher;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Progressive;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.intellij.ssh.interaction.ConnectionOwnerFactory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.DeploymentMode;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import java.awt.Component;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses implement the remote file actions and the public uploadHelpers entry point, and
 * inherit the helper upload, connection opening and execution context plumbing.
 */
public abstract class RemoteTransfer {
  private static final Logger LOG = Logger.getInstance(RemoteTransfer.class);

  /**
   * Name of the file, inside the remote helpers directory, whose text is the IDE build string the
   * helpers were last uploaded from.
   */
  @NonNls private static final String VERSION_FILE = "build.txt";
  /**
   * Applied lazily through Collections2.transform, so each local path is looked up in the local
   * file system only when the scanner iterates it.
   */
  private static final Function<String, VirtualFile> PATH_TO_VFILE = filePath -> LocalFileSystem.getInstance().findFileByPath(filePath);

  @Nullable private final Project myProject;
  /**
   * Passed to every RemoteConnectionManager.openConnection call; the constructors create it with
   * dialog messages tied to the project and component.
   */
  @NotNull private final ConnectionOwner myConnectionOwner;

  /**
   * Null when the object was built with the HelpersTransferConfig constructor, which makes
   * getRemoteSdkCredentials throw for such objects.
   */
  @Nullable private final RemoteSdkCredentials myRemoteSdkCredentials;
  @NotNull private final HelpersTransferConfig myHelpersTransferConfig;

  /**
   * Chooses between a modal and a background task in createTask; true unless setTransferTaskModal
   * changes it.
   */
  private boolean myTransferTaskModal = true;


  private RemoteTransfer(@Nullable Project project,
                         @NotNull ConnectionOwner connectionOwner,
                         @NotNull HelpersTransferConfig helpersTransferConfig,
                         @Nullable RemoteSdkCredentials remoteSdkCredentials) {
    myProject = project;
    myConnectionOwner = connectionOwner;
    myRemoteSdkCredentials = remoteSdkCredentials;
    myHelpersTransferConfig = helpersTransferConfig;
  }

  @Deprecated
  protected RemoteTransfer(@Nullable Project project,
                           @Nullable Component component,
                           @NotNull RemoteSdkCredentials remoteSdkCredentials) {
    // Derives the helpers configuration from the credentials and keeps the credentials, so
    // getRemoteSdkCredentials works for objects built here.
    this(project,
         ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages(project, component),
         RemoteSdkUtil.newHelpersTransferConfigFromRemoteCredentials(remoteSdkCredentials),
         remoteSdkCredentials);
  }

  protected RemoteTransfer(@Nullable Project project,
                           @Nullable  Component component,
                           @NotNull HelpersTransferConfig helpersTransferConfig) {
    // Passes null credentials, so getRemoteSdkCredentials throws IllegalStateException for objects
    // built this way.
    this(project,
         ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages(project, component),
         helpersTransferConfig,
         null);
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Deprecated
  @NotNull
  public RemoteSdkCredentials getRemoteSdkCredentials() {
    if (myRemoteSdkCredentials == null) {
      throw new IllegalStateException("Remote SDK credentials are absent");
    }
    return myRemoteSdkCredentials;
  }

  public abstract void editRemoteFile(@NotNull String webServerName, @NotNull String remoteFileFrom)
    throws com.intellij.execution.ExecutionException;

  public abstract String createFile(@NotNull String remoteRelativePath, @NotNull String fileContent, int timeout)
    throws com.intellij.execution.ExecutionException;

  public abstract void deleteFromRemote(@NotNull String remotePath, boolean isDirectory, int timeout)
    throws com.intellij.execution.ExecutionException;

  public abstract void uploadHelpers();

  @NotNull
  public HelpersTransferConfig getHelpersTransferConfig() {
    return myHelpersTransferConfig;
  }

  protected void uploadHelpers(boolean force,
                               @NotNull Collection<String> helpersPaths,
                               @NotNull String remoteHelperPath,
                               @NotNull @NlsContexts.DialogTitle String title) {
    // Once a check has run, later calls return at once unless force is set, so repeated non-forced
    // calls cost no connection.
    if (myHelpersTransferConfig.isHelpersVersionChecked() && !force) return;
    LOG.info("Uploading helpers to " + remoteHelperPath);
    // The false argument ends up as the task's cancellability flag, so the helper upload task
    // offers no cancel button.
    Task task = createTask(
      myProject,
      title,
      false,
      (indicator) -> doCopyHelpers(indicator, title, force, helpersPaths, remoteHelperPath)
    );
    task.queue();
  }

  @NotNull
  protected Task createTask(@Nullable final Project project,
                            final @NotNull @NlsContexts.DialogTitle String title,
                            final boolean modal,
                            final @NotNull Progressive progressive) {
    // The third constructor argument of Task.Modal and Task.Backgroundable is their canBeCancelled
    // flag, so the parameter named modal controls cancellation, while isTransferTaskModal picks
    // the task kind.
    if (isTransferTaskModal()) {
      return new Task.Modal(project, title, modal) {
        public void run(@NotNull ProgressIndicator indicator) {
          progressive.run(indicator);
        }
      };
    }
    else {
      return new Task.Backgroundable(project, title, modal) {
        public void run(@NotNull ProgressIndicator indicator) {
          progressive.run(indicator);
        }
      };
    }
  }

  private void doCopyHelpers(ProgressIndicator indicator,
                             String title,
                             boolean force,
                             Collection<String> helpersPaths,
                             String remoteHelperPath) {
    // Holds fresh default credentials; the helpers configuration fills in the real connection
    // settings on the next lines before the connection opens.
    final CredentialsDeployable webServer = new CredentialsDeployable(new RemoteCredentialsHolder());
    webServer.setId("UploadHelpers" + webServer);
    myHelpersTransferConfig.createFileTransferConfig(webServer);
    PerformanceWatcher.Snapshot snapshot = PerformanceWatcher.takeSnapshot();
    RemoteConnection connection = null;
    try {
      indicator.setFraction(0);
      // A FileSystemException from opening the connection or reading the version skips the upload
      // and leads to the login dialog below, since it may come from failed authentication.
      connection = openConnection(title, webServer, indicator);

      final RemoteSdkExecutionContext execCtx = getRemoteSdkExecutionContext(indicator, connection, webServer);
      // Forcing the overwrite answer to true makes promptForOverwrite return true for every file,
      // so no timestamp check runs during the helper copy.
      execCtx.setPromptForOverwrite(true);

      if (helpersUpdateNeeded(indicator, connection, getHelpersTransferConfig().getHelpersPath(), force)) {
        // Every local helper path maps to the same remote directory, and the exclusion list is
        // emptied so no helper is skipped by a per-server rule.
        execCtx.getConfig().setPathMappings(webServer.getId(), createMapping(helpersPaths, remoteHelperPath));
        execCtx.getConfig().setExcludedPaths(webServer.getId(), new ArrayList<>());
        try {
          final TransferTask.ListBased.ResultWithErrors rb = PublishActionUtil.scanFiles(execCtx, Collections2.transform(helpersPaths, PATH_TO_VFILE));
          List<TransferOperation> allOps = Lists.newArrayList(rb.operations);
          // The version write goes last, and executeOperationsBatch stops at the first exception,
          // so build.txt is rewritten only after every scanned file has copied.
          TransferOperation writeVersion = writeHelpersVersion(connection, getHelpersTransferConfig().getHelpersPath());
          allOps.add(writeVersion);
          executeOperationsBatch(indicator, execCtx, allOps);
        } catch (ProcessCanceledException pce) {
          throw pce;
        } catch (Exception e) {
          UIUtil.invokeLaterIfNeeded(() -> {
            LOG.warn("Can't copy helpers", e);
            Messages.showErrorDialog(e.getMessage(), RemoteSdkBundle.message("dialog.title.error.copying.helpers"));
          });
        }
      }
      LOG.info("Helpers upload successfully completed");
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      PublishUtils.showLoginDialogAfterAuthFail(e, webServer);
    }
    finally {
      // The connection is released whether the upload succeeded, failed or was cancelled.
      if (connection != null) {
        connection.release();
      }
    }
    // Reached after a normal run or a caught FileSystemException, but not after a rethrown
    // cancellation, so only a cancelled run leaves the flag unset.
    myHelpersTransferConfig.setHelpersVersionChecked(true);
    snapshot.logResponsivenessSinceCreation("Helpers uploaded");
  }

  /**
   * Opens a connection for the given server through the shared connection manager, using the
   * default transfer origin; the caller must release it.
   */
  protected final RemoteConnection openConnection(@NotNull String connectionPurpose,
                                                  @NotNull Deployable webServerConfig,
                                                  @Nullable ProgressIndicator progressIndicator) throws FileSystemException {
    return RemoteConnectionManager.getInstance().openConnection(myConnectionOwner,
                                                                connectionPurpose,
                                                                webServerConfig,
                                                                FileTransferConfig.Origin.Default,
                                                                null,
                                                                progressIndicator);
  }

  /**
   * Subclasses can override this to supply a differently set up context; doCopyHelpers uses
   * whatever it returns.
   */
  protected RemoteSdkExecutionContext getRemoteSdkExecutionContext(ProgressIndicator indicator,
                                                                   RemoteConnection connection,
                                                                   Deployable webServer) {
    return new RemoteSdkExecutionContext(myProject, indicator, webServer, connection);
  }

  /**
   * Reads the remote version file and decides whether helpers must be copied again. A missing or
   * unreadable file means an upload. A FileSystemException from resolving the file, before the try
   * block, propagates to the caller.
   */
  private static boolean helpersUpdateNeeded(@NotNull ProgressIndicator indicator,
                                             @NotNull RemoteConnection connection,
                                             @NotNull String cachePath,
                                             boolean force) throws FileSystemException {
    final FileObject cacheVersionFile = getVersionFileObject(connection, cachePath);
    connection.resolveRoot().resolveFile(new RemoteFile(cachePath, VERSION_FILE).getPath());
    try {
      String remoteVersion = new String(FileTransferUtil.getContent(cacheVersionFile, indicator), StandardCharsets.UTF_8);
      String currentVersion = getLocalVersion();
      LOG.info("Remote helpers version is " + remoteVersion + ", local helpers version is " + currentVersion);
      // snapshot builds are re-uploaded on request even when the versions match
      return remoteVersion.length() <= 0 || !currentVersion.equals(remoteVersion) || (currentVersion.endsWith(".SNAPSHOT") && force);
    }
    catch (IOException e) {
      // FileSystemException is an IOException, so read failures inside the try land here and count
      // as needing an upload.
      LOG.info("Failed to retrieve helpers version file", e);
      return true;
    }
  }

  /**
   * The local version is the running IDE build as a string; it is both compared with build.txt and
   * written into it.
   */
  private static String getLocalVersion() {
    return ApplicationInfo.getInstance().getBuild().asString();
  }

  @NotNull
  private static TransferOperation writeHelpersVersion(@NotNull final RemoteConnection connection,
                                                       @NotNull final String cachePath) throws FileSystemException {
    // The target is resolved when the operation is built, from the same path that
    // helpersUpdateNeeded read, so the check and the write use one file.
    final FileObject target = getVersionFileObject(connection, cachePath);
    return new TransferOperation() {
      @Override
      public @NlsContexts.ProgressText String getProgressText(final ExecutionContext ctx) {
        return RemoteSdkBundle.message("progress.text.writing.version.file");
      }

      @Override
      public @Nls(capitalization = Nls.Capitalization.Sentence) String getDetailedText(final ExecutionContext ctx) {
        return RemoteSdkBundle.message("writing.to.0", target.getName());
      }

      // Moving local files has no effect on the version file, so there is nothing to update.
      @Override
      public void onLocalMove(final FileObject sourceFrom, final FileObject sourceTo) {
      }

      @Override
      public void execute(final ExecutionContext ctx) throws FileSystemException {
        // Creates the file first when absent, then writes only the build string with no newline,
        // so the next read compares equal through String.equals.
        if (!target.exists()) target.createFile();
        try (final PrintWriter pw = new PrintWriter(target.getContent().getOutputStream(), false, StandardCharsets.UTF_8)) {
          pw.print(getLocalVersion());
        }
      }

      @Override
      @NotNull
      public @Nls(capitalization = Nls.Capitalization.Sentence) String getErrorMessage(final ExecutionContext ctx,
                                                                                       @NotNull @Nls(
                                                                                         capitalization = Nls.Capitalization.Sentence
                                                                                       ) String mainErrorMessage) {
        return RemoteSdkBundle.message("can.t.write.helpers.version");
      }
    };
  }

  private static FileObject getVersionFileObject(@NotNull RemoteConnection connection,
                                                 @NotNull String helpersPath) throws FileSystemException {
    // Resolves helpersPath from the connection root and then build.txt under it.
    return connection.resolveRoot().resolveFile(helpersPath).resolveFile(VERSION_FILE);
  }

  @NotNull
  private static List<DeploymentPathMapping> createMapping(@NotNull Collection<String> paths, @NotNull final String remotePath) {
    final Collection<DeploymentPathMapping> all = Collections2.transform(paths, entry -> {
      final DeploymentPathMapping mapping = new DeploymentPathMapping();
      mapping.setLocalPath(entry);
      mapping.setDeployPath(remotePath);
      return mapping;
    });
    return Lists.newArrayList(all);
  }


  /**
   * Runs the operations in list order and stops at the first exception. Before each step it checks
   * cancellation on the context's indicator; after each step it sets the given indicator's
   * fraction. With four operations the fraction goes 0.25, 0.5, 0.75, 1.0. An empty list does
   * nothing, so the division never runs with a zero size.
   */
  public static void executeOperationsBatch(@NotNull ProgressIndicator indicator,
                                            RemoteSdkExecutionContext execCtx, List<? extends TransferOperation> operations) throws FileSystemException {
    int done = 0;
    for (TransferOperation operation : operations) {
      execCtx.getProgressIndicator().checkCanceled();
      execCtx.getProgressIndicator().setText(operation.getProgressText(execCtx));
      operation.execute(execCtx);
      indicator.setFraction((double)++done / operations.size());
    }
  }

  /**
   * Execution context for helper and SDK transfers that adapts one open connection to the
   * deployment engine. Counters, console output, affected roots, selection and per-file progress
   * are ignored, and revision tracking uses the deaf tracker.
   */
  protected final class RemoteSdkExecutionContext implements ExecutionContext {
    @Nullable
    private final Project myProject;
    private final ProgressIndicator myProgressIndicator;
    private final PublishConfig myPublishConfig;
    private final Deployable myWebServerConfig;
    private final RemoteConnection myConnection;
    /**
     * Null means no answer was fixed, and promptForOverwrite then falls back to a staleness check;
     * setPromptForOverwrite replaces it with a fixed answer.
     */
    private Boolean myPromptForOverwrite = null;

    private boolean myServerSideModification = true;

    private RemoteSdkExecutionContext(@Nullable Project project, ProgressIndicator progressIndicator, Deployable webServerConfig,
                                      RemoteConnection connection) {
      myProject = project;
      myProgressIndicator = progressIndicator;
      myWebServerConfig = webServerConfig;
      myConnection = connection;
      myPublishConfig = new PublishConfig(project);
      // Remote overwrites are checked by timestamp, and the exclude mask joins the default
      // excludes with the subclass's extra patterns using semicolons.
      myPublishConfig.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP);
      myPublishConfig.setExcludeMask(StringUtil.join(ArrayUtil.mergeArrays(PublishConfig.DEFAULT_EXCLUDES, getAdditionalExcludePatterns()), ";"));
    }

    @Override
    public PublishConfig getConfig() {
      return myPublishConfig;
    }

    @Override
    public void incCounter(String counterTitle) {
    }

    @Override
    public void incBytesTransmitted(long number) {
    }

    @Override
    public void console(String text, ConsoleViewContentType contentType) {
    }

    @Override
    public boolean isMultipleOperations() {
      return true;
    }

    @Override
    public void setPromptForOverwrite(boolean promptForOverwrite) {
      myPromptForOverwrite = promptForOverwrite;
    }

    @Override
    public boolean promptForOverwrite(@Nullable FileObject source, @NotNull FileObject target) throws IOException {
      // A fixed answer wins; otherwise the answer is true only when the target is not up to date
      // with the source for this server.
      if (myPromptForOverwrite != null) {
        return myPromptForOverwrite;
      }
      return !TransferOperation.isUpToDate(source, target, getServer());
    }

    @Override
    public ProgressIndicator getProgressIndicator() {
      return myProgressIndicator;
    }

    @Override
    public void addAffectedRoot(FileName root, boolean remote) {
    }

    @Override
    public boolean isServerSideModification() {
      return myServerSideModification;
    }

    @Override
    public void setServerSideModification(boolean serverSideModification) {
      myServerSideModification = serverSideModification;
    }

    @Override
    public Deployable getServer() {
      return myWebServerConfig;
    }

    @Override
    public FileObject findRemoteFile(WebServerConfig.@NotNull RemotePath path, boolean refreshUpRecursively) throws FileSystemException {
      // With refreshUpRecursively set, the refresh goes through the deployment path utilities with
      // this context; otherwise only the found file itself is refreshed.
      final FileObject file = PublishUtils.findFile(myConnection, path, myWebServerConfig);
      if (refreshUpRecursively) {
        DeploymentPathUtils.refreshRemoteFile(file, this);
      }
      else {
        file.refresh();
      }
      return file;
    }

    @Override
    @NotNull
    public FileName findRemoteFileName(WebServerConfig.@NotNull RemotePath path) throws FileSystemException {
      final FileName name = PublishUtils.findRemoteFileName(myConnection, path, myWebServerConfig);
      return name;
    }

    @Override
    public FileObject resolveFileName(@NotNull FileName name, boolean refreshUpRecursively) throws FileSystemException {
      // Resolves the name on this context's connection and refreshes it the same way as
      // findRemoteFile.
      final FileObject file = myConnection.resolveFile(name);
      if (refreshUpRecursively) {
        DeploymentPathUtils.refreshRemoteFile(file, this);
      }
      else {
        file.refresh();
      }
      return file;
    }

    @Override
    public boolean isTolerateSetPermissionsErrors() {
      // Permission-setting errors on the remote side are to be tolerated rather than failing the
      // transfer.
      return true;
    }

    @Nullable
    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public boolean isCancellable() {
      // Reports the context as not cancellable; executeOperationsBatch still checks the progress
      // indicator between operations.
      return false;
    }

    @Override
    public void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor) {
    }

    @Override
    public void setCurrentFileFraction(double fraction) {
    }

    @Override
    public void setIgnoreOverwritingStrategy(@NotNull IgnoreOverwritingStrategy strategy) {
    }

    @Override
    public void increaseFailureCount() {
      // Operations run through this context must not report failures by counting; doing so throws.
      throw new UnsupportedOperationException("increaseFailureCount is not supported");
    }

    @Override
    public DeploymentMode getDeploymentMode() {
      return DeploymentMode.CUSTOM;
    }

    @Override
    public DeploymentRevisionTracker getRevisionTracker() {
      return DeploymentRevisionTracker.DEAF;
    }
  }

  /**
   * Subclasses return extra exclude patterns added to the defaults in each new execution context;
   * the default adds none.
   */
  protected String @NotNull [] getAdditionalExcludePatterns() {
    return ArrayUtilRt.EMPTY_STRING_ARRAY;
  }
  public boolean isTransferTaskModal() {
    return myTransferTaskModal;
  }

  public void setTransferTaskModal(boolean transferTaskModal) {
    myTransferTaskModal = transferTaskModal;
  }

  /**
   * Supplies the remote helpers directory, fills a throwaway server with connection settings, and
   * keeps the flag that tells uploadHelpers whether a version check already ran.
   */
  public interface HelpersTransferConfig {
    @NotNull
    String getHelpersPath();

    void createFileTransferConfig(@NotNull CredentialsDeployable webServer);

    boolean isHelpersVersionChecked();

    void setHelpersVersionChecked(boolean helpersVersionChecked);

  }
}
