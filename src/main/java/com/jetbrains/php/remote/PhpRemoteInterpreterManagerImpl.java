/*
 * Implements the remote-interpreter side of PHP interpreter management: it creates remote
 * interpreters through a dialog, runs commands and quality tools on the remote host, builds path
 * mappings and lets users browse or download remote files. Almost every method first casts the
 * generic SDK data to PhpRemoteSdkAdditionalData and hands the work to the PhpRemoteProcessManager
 * chosen for that data, often through its PhpRemoteProcessRunner. Methods that run processes wrap
 * failures as ExecutionException for the caller. Most lookup methods return null, an empty map or
 * a plain fallback instead when the data is not remote or the manager lookup fails. Remote path
 * mappings combine the project's stored mappings with those from every suitable
 * PathMappingProvider.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteMappingsManager;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComponent;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.debug.PhpDebugErrorDetector;
import com.jetbrains.php.phpunit.coverage.PhpCoverageResultManager;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.ui.PhpCreateRemoteInterpreterDialog;
import com.jetbrains.php.remote.interpreter.ui.PhpRemoteInterpreterComponent;
import com.jetbrains.php.remote.tools.quality.QualityRemoteToolProcessHandler;
import com.jetbrains.php.run.deploymentAware.PhpRemoteBrowserUtil;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;
import com.jetbrains.php.tools.quality.QualityToolProcessHandler;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.SshCredentialsUtil;
import com.jetbrains.plugins.remotesdk.ui.RemoteBrowseActionListener;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.event.ActionListener;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state besides the static logger, so every call works only from its arguments and one
 * instance can serve any number of interpreters.
 */
public class PhpRemoteInterpreterManagerImpl extends PhpRemoteInterpreterManager {
  private static final Logger LOG = Logger.getInstance(PhpRemoteInterpreterManagerImpl.class);
  /**
   * Substring that replaceWithPhpDbg swaps for "phpdbg" in the interpreter's file name.
   */
  public static final String PHP_PREFIX = "php";

  @Override
  @Nullable
  public PhpInterpreter addRemoteSdk(@NotNull Project project, @NotNull Supplier<PhpInterpreter> producer) {
    PhpCreateRemoteInterpreterDialog dialog = new PhpCreateRemoteInterpreterDialog(project);
    // Runs only when the user confirms the modal dialog; a cancelled dialog falls through to
    // return null.
    if (dialog.showAndGet()) {
      Sdk sdk = dialog.getSdk();
      SdkAdditionalData additionalData = sdk.getSdkAdditionalData();
      // An SDK whose data is of another type yields no interpreter and only a logged warning, so
      // callers must handle null here as well as on cancel.
      if (!(additionalData instanceof PhpRemoteSdkAdditionalData)) { // Remote interpreter plugin is disabled
        LOG.warn(getRemoteInterpreterPluginIsDisabledErrorMessage());
        return null;
      }
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)additionalData;
      // The producer supplies a fresh interpreter, which gets the dialog's remote data, the SDK id
      // as its home path and the project-level flag.
      PhpInterpreter interpreter = producer.get();
      interpreter.setPhpSdkAdditionalData(remoteSdkData);
      interpreter.setHomePath(remoteSdkData.getSdkId());
      interpreter.setIsProjectLevel(true);
      return interpreter;
    }
    return null;
  }

  @Override
  public boolean producesSshSdkCredentials(@NotNull PhpSdkAdditionalData data) {
    // Any non-remote data gives false without calling the SSH check, which only ever sees remote
    // data.
    return data instanceof PhpRemoteSdkAdditionalData &&
           SshCredentialsUtil.producesSshSdkCredentials((PhpRemoteSdkAdditionalData)data);
  }

  @Override
  @NotNull
  public PhpSdkAdditionalData loadRemote(@Nullable Project project, @Nullable Element element, @NotNull PhpInterpreter interpreter) {
    return PhpRemoteSdkAdditionalData.loadRemote(interpreter, element, project);
  }

  @Override
  public PhpInterpreterComponent createRemoteInterpreterEditor(@NotNull Project project,
                                                               @NotNull String interpreterName,
                                                               @NotNull PhpSdkAdditionalData data) {
    // getRemoteData only asserts the type, so with assertions disabled non-remote data fails at
    // its cast with a ClassCastException.
    return new PhpRemoteInterpreterComponent(project, getRemoteData(data), interpreterName);
  }

  @Override
  @NotNull
  public ProcessOutput getProcessOutput(@NotNull final Project project,
                                        @NotNull final PhpSdkAdditionalData data,
                                        @NotNull final GeneralCommandLine generalCmd,
                                        @NotNull @NlsContexts.ProgressTitle final String progressTitle,
                                        @Nullable final JComponent parent) throws ExecutionException, InterruptedException {
    // The Runnable below cannot throw checked exceptions, so these two Refs carry its outcome back
    // to the calling thread.
    final Ref<ExecutionException> error = Ref.create(null);
    final Ref<ProcessOutput> result = Ref.create(null);

    // Blocks the caller until the runnable finishes under a modal, cancellable progress dialog
    // owned by the project and parent component.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
      @Override
      public void run() {
        try {
          PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
          PhpRemoteProcessRunner remoteProcessRunner = PhpRemoteProcessManager.getInstance(remoteData)
            .getRemoteProcessRunner(remoteData);
          result.set(remoteProcessRunner.getProcessOutput(project, remoteData, generalCmd, progressTitle, parent));
        }
        catch (ExecutionException e) {
          error.set(e);
        }
        catch (InterruptedException | RuntimeException e) {
          // Interruption and unchecked failures are wrapped as well, so every failure reaches the
          // caller as an ExecutionException.
          error.set(new ExecutionException(e));
        }
      }
    }, progressTitle, true, project, parent);

    // A stored error wins over any result, and the caller gets the very exception set inside the
    // runnable.
    if (!error.isNull()) {
      throw error.get();
    }
    // With neither an error nor a result, the run ended without producing output, for example
    // after a cancel, and this is reported as an interruption.
    if (result.isNull()) {
      throw new InterruptedException("process was interrupted");
    }
    return result.get();
  }

  @NotNull
  @Override
  public PhpCommandLinePathProcessor createPathMapper(@NotNull Project project, @NotNull PhpSdkAdditionalData data) {
    PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
    // The mappings are rebuilt on every call from the project's current settings and providers.
    return new PhpRemoteCommandLinePathProcessor(remoteData, createPathMappings(project, data));
  }

  @NotNull
  @Override
  public PhpCommandSettings createPhpCommand(@NotNull Project project, @NotNull PhpSdkAdditionalData data) throws ExecutionException {
    PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
    String interpreterPath = remoteData.getInterpreterPath();
    // Validation runs before the mapper is built; any non-empty message stops the command from
    // being created at all.
    String errorMessage = remoteData.validate(project, null);
    if (StringUtil.isNotEmpty(errorMessage)) {
      throw new ExecutionException(errorMessage);
    }

    PhpRemoteCommandLinePathProcessor mapper =
      new PhpRemoteCommandLinePathProcessor(remoteData, createPathMappings(project, data));

    // The remote interpreter path goes into the settings as is, while the mapper translates local
    // paths in the arguments to their remote form.
    return PhpCommandSettingsBuilder.create(interpreterPath, mapper, data);
  }

  @NotNull
  @Override
  public ProcessHandler getRemoteProcessHandler(@NotNull Project project,
                                                @NotNull PhpSdkAdditionalData data,
                                                @NotNull GeneralCommandLine generalCmd,
                                                boolean verbose,
                                                PathMappingSettings.PathMapping @NotNull ... additionalMappings)
    throws ExecutionException, InterruptedException {

    PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
    PhpRemoteProcessRunner remoteProcessRunner = PhpRemoteProcessManager.getInstance(remoteData)
      .getRemoteProcessRunner(remoteData);
    // The extra mappings travel with the process request alongside those the runner derives
    // itself.
    Process remoteProcess = remoteProcessRunner.getRemoteProcess(project, remoteData, generalCmd, additionalMappings);
    // The shown command line uses the data's presentable path as the executable, not the raw exe
    // path of the command.
    String commandsString = generalCmd.getCommandLineString(remoteData.toPresentablePath());
    // Output is decoded with the project's default charset, not the charset of the remote host.
    Charset defaultEncoding = EncodingProjectManager.getInstance(project).getDefaultCharset();
    return remoteProcessRunner.createRemoteProcessHandler(remoteProcess, commandsString, defaultEncoding,
                                                          remoteData, verbose);
  }

  @Override
  public boolean canRunBackgroundTool(@NotNull Project project, @NotNull PhpSdkAdditionalData data) {
    try {
      PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
      PhpRemoteProcessRunner remoteProcessRunner = PhpRemoteProcessManager.getInstance(remoteData).getRemoteProcessRunner(remoteData);
      // Any ExecutionException while finding the manager or runner counts as not able to run
      // background tools, not as an error.
      return remoteProcessRunner.canRunBackgroundProcess(project, remoteData);
    }
    catch (ExecutionException e) {
      return false;
    }
  }

  @NotNull
  @Override
  public ProcessHandler getRemoteToolProcessHandler(@NotNull Project project,
                                                    @NotNull final QualityToolMessageProcessor messageProcessor,
                                                    @NotNull PhpSdkAdditionalData data,
                                                    @NotNull GeneralCommandLine generalCmd,
                                                    PathMappingSettings.PathMapping @NotNull ... additionalMappings)
    throws ExecutionException {
    try {
      PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
      PhpRemoteProcessRunner remoteProcessRunner = PhpRemoteProcessManager.getInstance(remoteData).getRemoteProcessRunner(remoteData);
      // Unlike getRemoteProcessHandler this asks for a background process, the kind
      // canRunBackgroundTool checks for.
      Process remoteProcess = remoteProcessRunner.getRemoteBackgroundProcess(project, remoteData, generalCmd, additionalMappings);
      // The full interpreter path is built from the command's own exe path and is used only in the
      // displayed command string.
      String interpreterPath = remoteData.constructFullInterpreterPath(generalCmd.getExePath());
      String commandsString = generalCmd.getCommandLineString(interpreterPath);

      // A RemoteProcess gets the remote-aware handler; any other Process gets the plain quality
      // tool handler with the same processor and command text.
      return remoteProcess instanceof RemoteProcess ? new QualityRemoteToolProcessHandler((RemoteProcess)remoteProcess, messageProcessor,
                                                                                          commandsString)
                                                    : new QualityToolProcessHandler(remoteProcess, messageProcessor, commandsString);
    }
    catch (RemoteSdkException | InterruptedException e) {
      // Only the message survives; the original exception is not attached as a cause.
      throw new ExecutionException(e.getMessage());
    }
  }

  @Override
  @NotNull
  public PathMappingSettings createPathMappings(@Nullable Project project, @NotNull PhpSdkAdditionalData data) {
    PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
    PathMappingSettings newMappingSettings = new PathMappingSettings();
    // Without a project the result is an empty settings object, since both sources below need the
    // project.
    if (project != null) {
      // Stored mappings are looked up under the "php" key and the interpreter id; if none are
      // stored, nothing is added from this source.
      RemoteMappingsManager.Mappings mappings = RemoteMappingsManager.getInstance(project).getForServer("php", data.getInterpreterId());
      if (mappings != null) {
        newMappingSettings.addAll(mappings.getSettings());
      }
      // Provider mappings are appended after the stored ones in the order the providers are
      // returned; this code does not remove duplicates.
      for (PathMappingProvider mappingProvider : PathMappingProvider.getSuitableMappingProviders(remoteData)) {
        PathMappingSettings mappingSettings = mappingProvider.getPathMappingSettings(project, remoteData);
        newMappingSettings.addAll(mappingSettings);
      }
    }
    return newMappingSettings;
  }

  @Override
  @NotNull
  public String getPathMappingsSource(@NotNull PhpSdkAdditionalData data) {
    PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
    List<String> suitableProviderNames = new SmartList<>();
    for (PathMappingProvider mappingProvider : PathMappingProvider.getSuitableMappingProviders(remoteData)) {
      suitableProviderNames.add(mappingProvider.getProviderPresentableName(remoteData));
    }
    // Two providers named A and B give "A or B", one gives its name alone, and none gives an empty
    // string.
    return StringUtil.join(suitableProviderNames, " or ");
  }

  @NotNull
  private static PhpRemoteSdkAdditionalData getRemoteData(@NotNull PhpSdkAdditionalData data) {
    // The check only fires with assertions enabled; otherwise the cast below is the only type
    // check.
    assert (data instanceof PhpRemoteSdkAdditionalData) : "Remote Interpreter data expected instead of: " + data.getClass();
    return (PhpRemoteSdkAdditionalData)data;
  }

  public static boolean supportRemoteBrowseAction(@NotNull PhpRemoteSdkAdditionalData data) {
    try {
      // An IllegalStateException from the SSH check is treated as no browse support rather than
      // passed on.
      return SshCredentialsUtil.producesSshSdkCredentials(data);
    }
    catch (IllegalStateException e) {
      return false;
    }
  }

  @Override
  @NotNull
  public ActionListener createRemoteBrowserAction(@Nullable Project project, @NotNull PhpSdkAdditionalData data,
                                                  @NotNull @NlsContexts.DialogTitle String title, @NotNull JTextField textField,
                                                  boolean withFoldersOnly) throws PhpInvalidSdkTypeException {
    PhpRemoteSdkAdditionalData remoteData = getRemoteData(data);
    // Browsing needs SSH credentials, so any other credential type is refused with a localized
    // message.
    if (!SshCredentialsUtil.producesSshSdkCredentials(remoteData)) {
      throw new PhpInvalidSdkTypeException(PhpBundle.message("remote.interpreter.browse.action.is.not.supported.for.docker"));
    }
    PhpRemoteCredentialsProducer credentialsProducer = new PhpRemoteCredentialsProducer(project, getRemoteData(data));
    // The listener opens the remote browser for the text field, limited to folders when
    // withFoldersOnly is true.
    return new RemoteBrowseActionListener(textField, title, credentialsProducer).withFoldersOnly(withFoldersOnly);
  }

  @Override
  public void openRemoteFileChooser(final @NotNull Project project, final @NotNull PhpSdkAdditionalData sdkData, final @Nullable String initial,
                                    final @NotNull @NlsContexts.DialogTitle String title, final @NotNull JComponent parent,
                                    final @NotNull Consumer<Pair<String, VirtualFile>> selectedFileProcessor)
    throws PhpInvalidSdkTypeException {
    PhpRemoteSdkAdditionalData data = getRemoteData(sdkData);
    // Same refusal as in createRemoteBrowserAction for data without SSH credentials.
    if (!SshCredentialsUtil.producesSshSdkCredentials(data)) {
      throw new PhpInvalidSdkTypeException(PhpBundle.message("remote.interpreter.browse.action.is.not.supported.for.docker"));
    }
    // Runs once credentials have been produced; if the connection test fails, nothing further
    // happens and the processor is never called.
    Consumer<RemoteCredentials> returnCredentials = credentials -> {
      if (RemoteSdkUtil.testConnection(parent, credentials, false)) {
        CredentialsDeployable deployable = RemoteSdkUtil.createDeployable(credentials);
        // A null initial path is passed to the browser dialog as an empty string.
        String nnInitial = StringUtil.notNullize(initial);
        ServerBrowserDialog dialog = PhpRemoteBrowserUtil.showBrowseRemoteDialog(title, parent, nnInitial, false, deployable);
        if (dialog.isOK()) {
          WebServerConfig.RemotePath remotePath = dialog.getPath();
          if (remotePath != null) {
            // the selected remote file is downloaded into the temp directory
            String localPath = FileUtil.join(FileUtil.getTempDirectory(), PathUtil.getFileName(remotePath.path));
            List<PathMappingSettings.PathMapping> mappings =
              new SmartList<>(new PathMappingSettings.PathMapping(localPath, remotePath.path));
            try {
              new PhpRemoteTransfer(project, null, data.getRemoteSdkCredentials(project, false)).downloadFromRemote(mappings);
              // The processor receives the remote path paired with the local copy only when that
              // copy can be found on the local file system; otherwise a warning is logged.
              VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(localPath);
              if (localFile != null) {
                selectedFileProcessor.consume(Pair.create(remotePath.path, localFile));
              }
              else {
                LOG.warn("Can not find local file by path: " + localPath);
              }
            }
            catch (ExecutionException err) {
              // Download failures and interruptions are only logged, so the processor is not
              // called and the caller sees no error.
              LOG.warn("Failed to download remote file", err);
            }
            catch (InterruptedException e) {
              LOG.warn("File download was interrupted", e);
            }
          }
        }
      }
    };
    // Producing the credentials is what triggers the whole callback chain above.
    new PhpRemoteCredentialsProducer(project, getRemoteData(sdkData)).produce(returnCredentials);
  }

  @Override
  public String getRemoteHost(@NotNull Project project, @NotNull String interpreterName, @NotNull PhpSdkAdditionalData data) {
    // Non-remote data, or a failed manager lookup that is logged, both give null.
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)data;
      try {
        return PhpRemoteProcessManager.getInstance(remoteSdkData).getRemoteHost(project, interpreterName, remoteSdkData);
      }
      catch (ExecutionException e) {
        LOG.warn(e);
      }
    }
    return null;
  }

  @Override
  public @Nullable PhpSdkHelpersManager getHelpersManager(@NotNull PhpSdkAdditionalData data) throws ExecutionException {
    // Unlike the neighbouring lookups, an ExecutionException from the manager lookup propagates to
    // the caller here.
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)data;
      return PhpRemoteProcessManager.getInstance(remoteSdkData).getSdkHelpersManager(remoteSdkData);
    }
    return null;
  }

  @Nullable
  @Override
  public PhpCoverageResultManager getCoverageResultManager(@NotNull PhpSdkAdditionalData data) {
    // Null covers both non-remote data and a failed manager lookup, which is only logged.
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)data;
      try {
        return PhpRemoteProcessManager.getInstance(remoteSdkData).getCoverageResultManager(remoteSdkData);
      }
      catch (ExecutionException e) {
        LOG.warn(e);
      }
    }
    return null;
  }

  @Nullable
  @Override
  public PhpSdkFileTransfer getSdkFileTransfer(@NotNull PhpSdkAdditionalData data) {
    // Same pattern: null for non-remote data or a logged lookup failure.
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)data;
      try {
        return PhpRemoteProcessManager.getInstance(remoteSdkData).getSdkFileTransfer(remoteSdkData);
      }
      catch (ExecutionException e) {
        LOG.warn(e);
      }
    }
    return null;
  }

  @Override
  public void replaceWithPhpDbg(@NotNull PhpSdkAdditionalData data) {
    // Non-remote data is left unchanged.
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData rd = (PhpRemoteSdkAdditionalData)data;
      String interpreterPath = rd.getInterpreterPath();
      String parentPath = PathUtil.getParentPath(interpreterPath);
      // Only the file name is rewritten and replace changes every occurrence, e.g. /usr/bin/php7.4
      // becomes /usr/bin/phpdbg7.4; when there is no parent path no slash is put in front, so a
      // bare php becomes phpdbg.
      rd.setInterpreterPath((StringUtil.isEmpty(parentPath) ? "" : parentPath + "/") +
                            PathUtil.getFileName(interpreterPath).replace(PHP_PREFIX, "phpdbg"));
    }
  }

  @Override
  public String escape(@NotNull PhpSdkAdditionalData data, @NotNull String path) {
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)data;
      try {
        // The manager escapes the path for its own target; any lookup failure is logged and falls
        // through to the default below.
        return PhpRemoteProcessManager.getInstance(remoteSdkData).escape(path);
      }
      catch (ExecutionException e) {
        LOG.warn(e);
      }
    }
    // The fallback for non-remote data or a failed lookup only doubles backslashes, e.g. C:\a
    // becomes C:\\a.
    return StringUtil.escapeBackSlashes(path);
  }

  @NotNull
  @Override
  public Map<String, String> getSdkProperties(@NotNull PhpSdkAdditionalData data) {
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)data;
      try {
        return PhpRemoteProcessManager.getInstance(remoteSdkData).getSdkProperties(remoteSdkData);
      }
      catch (ExecutionException e) {
        // ignore
      }
    }
    // A failed lookup is dropped without logging and gives the same empty map as non-remote data.
    return Collections.emptyMap();
  }

  @Nullable
  @Override
  public PhpDebugErrorDetector newErrorDetector(@NotNull Project project, @NotNull PhpSdkAdditionalData data) {
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)data;
      try {
        // The detector comes from the data's manager; non-remote data or a logged lookup failure
        // gives null instead.
        return PhpRemoteProcessManager.getInstance(remoteSdkData).newErrorDetector(project, remoteSdkData);
      }
      catch (ExecutionException e) {
        LOG.warn(e);
      }
    }
    return null;
  }

  @Override
  public void updateSshConfigData(@Nullable PhpSdkAdditionalData additionalData, @NotNull SshConfigManager manager) {
    // The data goes to the shared utility unchanged, null included, along with the SSH config
    // manager.
    RemoteSdkUtil.updateSshConfigData(additionalData, manager);
  }
}
