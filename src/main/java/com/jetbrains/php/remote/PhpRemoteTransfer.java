/*
 * Moves files between the IDE and a remote PHP interpreter host through the web-deployment
 * connection layer. It can open a remote file in an editor, write a text file under the remote
 * helpers path, delete a remote path, copy mapped remote roots into local folders, and stage
 * helper scripts in a local temp directory for upload. Each remote operation first builds a fresh
 * CredentialsDeployable whose transfer settings come from getHelpersTransferConfig(), then wraps
 * the connection in getRemoteSdkExecutionContext. createFile and deleteFromRemote run their
 * transfer on one shared single-thread executor and wait for it, so those transfers run one at a
 * time, and a failure caught in the worker is rethrown on the caller's thread.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteTransfer;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.remoteEdit.EditRemoteFileAction;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import one.util.streamex.StreamEx;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpRemoteTransfer extends RemoteTransfer {
  private static final Logger LOG = Logger.getInstance(PhpRemoteTransfer.class);
  /**
   * One worker thread is shared by all instances, and callers block on get(), so uploads and
   * deletes from createFile and deleteFromRemote run strictly in submission order.
   */
  private static final ExecutorService myExecutorService = ConcurrencyUtil.newSingleThreadExecutor("PHP remote transfer");

  /**
   * Base name of the local temp folder for helper scripts; a numeric suffix is added while the
   * name is taken by a plain file.
   */
  private static final String PHPSTORM_HELPERS = "phpstorm-helpers";

  public PhpRemoteTransfer(@Nullable Project project, @Nullable Component ownerComponent, @NotNull RemoteSdkCredentials data) {
    super(project, ownerComponent, data);
  }

  @Override
  public void editRemoteFile(@NotNull String webServerName, @NotNull String remoteFileFrom) throws ExecutionException {
    final Project project = getProject();
    // Fails with a checked exception before any connection is opened, since the modal task needs a
    // live project.
    if (project == null || project.isDisposed()) {
      throw new ExecutionException(PhpRemoteSdkBundle.message("remote.interpreter.transfer.task.project.is.not.defined"));
    }

    final String title = PhpRemoteSdkBundle.message("remote.interpreter.transfer.task.open.connection.title");
    // The "EditRemoteFile" prefix keeps this deployable's id apart from the "PhpRemoteTransfer"
    // ids made by the no-argument overload.
    final CredentialsDeployable webServer = createWebServer("EditRemoteFile");
    webServer.setName(webServerName);

    ProgressManager.getInstance().run(new Task.Modal(project, title, true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          final RemoteConnection connection = openConnection(title, webServer, indicator);

          RemoteSdkExecutionContext context = getRemoteSdkExecutionContext(indicator, connection, webServer);

          final FileObject remoteFile = context.findRemoteFile(new WebServerConfig.RemotePath(remoteFileFrom), true);

          // A missing file is only logged as an error and the task ends; the caller gets no
          // exception.
          if (remoteFile == null) {
            LOG.error(PhpRemoteSdkBundle.message("remote.interpreter.transfer.task.can.not.find.file", remoteFileFrom));
            return;
          }

          // The editor is opened later on the UI thread, and the connection opened above is handed
          // to the edit action rather than closed here.
          ApplicationManager.getApplication().invokeLater(() -> EditRemoteFileAction.editRemoteFile(webServer, project, remoteFile, connection, webServerName));
        }
        catch (FileSystemException e) {
          // File system and connection errors are only logged as warnings and never reach the
          // caller.
          LOG.warn(e);
        }
      }
    });
  }

  @Override
  public String createFile(@NotNull final String remoteRelativePath, @NotNull final String fileContent, int timeout) throws ExecutionException {
    final Project project = getProject();
    if (project == null || project.isDisposed()) {
      throw new ExecutionException(PhpRemoteSdkBundle.message("remote.interpreter.transfer.task.project.is.not.defined"));
    }

    // Created files always live under the interpreter's helpers path, and an empty path means the
    // interpreter has not been set up yet.
    final String helpersPath = getHelpersTransferConfig().getHelpersPath();
    if (StringUtil.isEmpty(helpersPath)) {
      throw new ExecutionException(PhpRemoteSdkBundle.message("remote.interpreter.transfer.interpreter.is.not.initialized"));
    }

    // For example, helpers path "/opt/h" and relative path "a/b.php" give "/opt/h/a/b.php", which
    // is also the return value.
    final String targetPath = helpersPath + "/" + remoteRelativePath;

    final CredentialsDeployable web = createWebServer();
    final PublishConfig publishConfig = PublishConfig.getInstance(project);

    // The Runnable cannot throw the checked ExecutionException, so the worker stores it here to be
    // rethrown after get() returns.
    final Ref<ExecutionException> exceptionRef = new Ref<>(null);

    try {
      // get() blocks the calling thread until the upload finishes; an interrupt or an unchecked
      // failure in the worker arrives as InterruptedException or
      // java.util.concurrent.ExecutionException.
      myExecutorService.submit(() -> {
        try {
          final String title = PhpRemoteSdkBundle.message("remote.interpreter.uploading.files.title");
          new PhpRemoteFileTransferTask(project, web, publishConfig, title, timeout, true) {

            @SuppressWarnings("ConstantConditions")
            @Override
            protected TransferOperation createTransferOperation(@NotNull ExecutionContext context,
                                                                @NotNull RemoteConnection connection) throws FileSystemException {
              // The absolute target is resolved in the task's context, and CreateRemoteFile then
              // writes fileContent to it.
              FileObject targetFile = context.findRemoteFile(new WebServerConfig.RemotePath(targetPath), false);
              return new TransferOperation.CreateRemoteFile(fileContent, targetFile);
            }

            @Override
            protected ExecutionContext createExecutionContext(@NotNull ExecutionContextBase context,
                                                              @NotNull RemoteConnection connection) {
              // The default context is replaced by the remote SDK context built from this
              // connection and this call's deployable.
              return getRemoteSdkExecutionContext(context.getProgressIndicator(), connection, web);
            }

            @Nls
            @Override
            protected String defaultErrorMessage() {
              return PhpRemoteSdkBundle.message("remote.interpreter.transfer.failed.to.upload.file");
            }
          }.execute();
        }
        catch (ExecutionException e) {
          exceptionRef.set(e);
        }
      }).get();
    }
    catch (InterruptedException | java.util.concurrent.ExecutionException e) {
      // Wrapping keeps ExecutionException as the only checked exception the caller sees.
      throw new ExecutionException(e);
    }

    // Set only when the transfer task itself failed inside the worker.
    if(! exceptionRef.isNull()){
      throw exceptionRef.get();
    }
    return targetPath;
  }

  @Override
  public void deleteFromRemote(@NotNull final String remotePath, final boolean isDirectory, int timeout) throws ExecutionException {

    final Project project = getProject();
    if (project == null || project.isDisposed()) {
      throw new ExecutionException(PhpRemoteSdkBundle.message("remote.interpreter.transfer.task.project.is.not.defined"));
    }

    final CredentialsDeployable web = createWebServer();
    final PublishConfig publishConfig = PublishConfig.getInstance(project);

    final Ref<ExecutionException> exceptionRef = new Ref<>(null);

    try {
      myExecutorService.submit((() -> {
        try {
          final String title = PhpRemoteSdkBundle.message("remote.interpreter.delete.files.title");
          new PhpRemoteFileTransferTask(project, web, publishConfig, title, timeout, true) {

            @SuppressWarnings("ConstantConditions")
            @Override
            protected TransferOperation createTransferOperation(@NotNull ExecutionContext context,
                                                                @NotNull RemoteConnection connection) {
              // The path is used as given, not prefixed with the helpers path as in createFile.
              return new TransferOperation.Delete(new WebServerConfig.RemotePath(remotePath), isDirectory, false);
            }

            @Override
            protected ExecutionContext createExecutionContext(@NotNull ExecutionContextBase context,
                                                              @NotNull RemoteConnection connection) {
              RemoteSdkExecutionContext executionContext = getRemoteSdkExecutionContext(context.getProgressIndicator(), connection, web);
              executionContext.setPromptForOverwrite(true);
              return executionContext;
            }

            @Nls
            @Override
            protected String defaultErrorMessage() {
              return PhpRemoteSdkBundle.message("remote.interpreter.transfer.failed.to.delete.file");
            }
          }.execute();
        }
        catch (ExecutionException e) {
          exceptionRef.set(e);
        }
      })).get();
    }
    catch (InterruptedException | java.util.concurrent.ExecutionException e) {
      throw new ExecutionException(e);
    }

    if(! exceptionRef.isNull()){
      throw exceptionRef.get();
    }
  }

  @NotNull
  private CredentialsDeployable createWebServer() {
    return createWebServer("PhpRemoteTransfer");
  }

  @NotNull
  private CredentialsDeployable createWebServer(@NotNull String prefixId) {
    CredentialsDeployable web = new CredentialsDeployable();
    // The id joins the prefix with the deployable's own string form; the helpers transfer config
    // then fills in its connection settings.
    web.setId(prefixId + web);
    getHelpersTransferConfig().createFileTransferConfig(web);
    return web;
  }

  /**
   * Uses the local helpers folder as the only local path and hands it, with the remote helpers
   * path, to the inherited upload routine; local IO errors are logged, not thrown.
   */
  public void uploadHelpers(@SuppressWarnings("SameParameterValue") boolean forceUpload) {
    try {
      VirtualFile localDir = getHelpersRoot();
      Set<String> localHelpersPaths = Collections.singleton(localDir.getPath());

      String remoteFilesPath = getHelpersTransferConfig().getHelpersPath();
      uploadHelpers(forceUpload, localHelpersPaths, remoteFilesPath,
                    PhpRemoteSdkBundle.message("remote.interpreter.cheking.helpers.version"));
    }
    catch (IOException e) {
      LOG.error(e.getMessage());
    }
  }

  @SuppressWarnings("ConstantConditions")
  @NotNull
  public static VirtualFile createLocalHelperScriptDir(@NotNull final List<PhpHelperScriptProvider> scripts) throws IOException {
    // When this system property is set, that existing folder is used as-is and the providers'
    // scripts are not written; the assertion logs if it is not found locally.
    String scriptsFolder = System.getProperty("php.scripts.path");

    if (scriptsFolder != null) {
      final String path = new File(scriptsFolder).getAbsolutePath();
      final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
      LOG.assertTrue(file != null);
      return file;
    }

    // Otherwise every provider's scripts are flattened into one list and written into a temp
    // folder.
    return createLocalScriptDir(StreamEx.of(scripts).toFlatList(PhpHelperScriptProvider::getHelperScripts));
  }

  public static VirtualFile getHelpersRoot() throws IOException {
    return createLocalHelperScriptDir(PhpHelperScriptProvider.getInstances());
  }

  @NotNull
  public static VirtualFile createLocalScriptDir(@NotNull final List<PhpHelperScriptProvider.PhpHelpersScript> scripts) throws IOException {
    // These Refs carry the result and any IOException out of the nested lambdas, which cannot
    // throw checked exceptions.
    final Ref<IOException> error = new Ref<>();
    final Ref<VirtualFile> scriptVirtualFile = new Ref<>();

    final Runnable runnable = () -> {
      @SuppressWarnings("ConstantConditions")
      final VirtualFile tempDir = LocalFileSystem.getInstance().refreshAndFindFileByPath(FileUtil.getTempDirectory());
      LOG.assertTrue(tempDir != null);
      // Creating and writing VFS files needs a write action.
      ApplicationManager.getApplication().runWriteAction(() -> {
        try {
          VirtualFile helpers = LocalFileSystem.getInstance()
            .refreshAndFindFileByPath(FileUtil.getTempDirectory() + File.separator + PHPSTORM_HELPERS);
          // Example: if "phpstorm-helpers" is a plain file and "phpstorm-helpers1" is a folder, i
          // ends at 1 and that folder is reused; if "phpstorm-helpers1" is absent, it is created
          // below.
          int i = 0;
          // skip numbered names that are taken by plain files
          while (helpers != null && !helpers.isDirectory()) {
            i++;
            helpers = tempDir.findChild(PHPSTORM_HELPERS + i);
          }

          final String helpersName = PHPSTORM_HELPERS + (i == 0 ? "" : i);
          // An existing folder is reused; scripts with the same name are overwritten, and other
          // files in it are left in place.
          if (helpers == null) {
            helpers = tempDir.createChildDirectory(PhpRemoteTransfer.class, helpersName);
          }

          for (PhpHelperScriptProvider.PhpHelpersScript script : scripts) {
            final VirtualFile file = helpers.findOrCreateChildData(PhpRemoteTransfer.class, script.getName());
            VfsUtil.saveText(file, script.loadText());
          }

          scriptVirtualFile.set(helpers);
        }
        catch (IOException e) {
          error.set(e);
        }
      });
    };

    // invokeAndWait blocks until the UI-thread work finishes, so the Refs are filled before they
    // are read.
    ApplicationManager.getApplication().invokeAndWait(runnable);
    if (!error.isNull()) {
      throw error.get();
    }

    VirtualFile file = scriptVirtualFile.get();
    LOG.assertTrue(file != null);
    return file;
  }

  /**
   * Queues a modal task that cannot be cancelled from its dialog and copies each mapping's remote
   * root into its local root.
   */
  public void downloadFromRemote(@NotNull final List<PathMappingSettings.PathMapping> mappings) {
    final Project project = getProject();
    if (project == null || project.isDisposed()) {
      LOG.warn("Can not download files from server: project is already disposed");
      return;
    }

    @SuppressWarnings("DialogTitleCapitalization")
    Task task = new Task.Modal(project, PhpRemoteSdkBundle.message("remote.interpreter.copy.remote.files.title"), false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        final CredentialsDeployable web = new CredentialsDeployable();
        web.setId("CopyFromRemote" + web);
        getHelpersTransferConfig().createFileTransferConfig(web);
        try {
          final RemoteConnection connection = openConnection(getTitle(), web, indicator);

          RemoteSdkExecutionContext context = getRemoteSdkExecutionContext(indicator, connection, web);
          context.setServerSideModification(false);

          // All source and target pairs are resolved before any copy starts, so a resolution error
          // stops the download before anything is copied.
          List<TransferOperation> operations = new ArrayList<>();
          for (PathMappingSettings.PathMapping pathMapping : mappings) {
            FileObject source = connection.resolveFile(pathMapping.getRemoteRoot());
            FileObject target = DeploymentPathUtils.getLocalFile(pathMapping.getLocalRoot());
            operations.add(new TransferOperation.Copy(source, target));
          }

          for (TransferOperation operation : operations) {
            // Cancellation is checked only between copies, not during one.
            context.getProgressIndicator().checkCanceled();

            context.getProgressIndicator().setText(operation.getProgressText(context));
            operation.execute(context);
          }
        }
        catch (FileSystemException e) {
          LOG.warn(e);
          // If the failure came from authentication, the login dialog is offered for this
          // deployable.
          PublishUtils.showLoginDialogAfterAuthFail(e, web);
        }
        // Runs after the catch, so the helpers version is marked as checked even when the copy
        // failed.
        getHelpersTransferConfig().setHelpersVersionChecked(true);
      }
    };

    task.queue();
  }

  @Override
  public void uploadHelpers() {
    // The no-argument form always forces the upload.
    uploadHelpers(true);
  }
}
