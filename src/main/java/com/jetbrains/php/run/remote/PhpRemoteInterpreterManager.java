/*
 * Defines the contract a plugin implements to run PHP on remote interpreters. It covers loading
 * and editing remote SDK data, path mapping, building commands, launching processes and quality
 * tools, browsing remote files, and providing helpers, coverage and file transfer. Nearly every
 * operation takes the interpreter's PhpSdkAdditionalData, so the per-interpreter details arrive
 * through that argument. Callers get the implementation from getInstance, which returns null when
 * no extension is registered. The static message helper gives the localized text asking the user
 * to enable the remote interpreter plugin.
 */
package com.jetbrains.php.run.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComponent;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.debug.PhpDebugErrorDetector;
import com.jetbrains.php.phpunit.coverage.PhpCoverageResultManager;
import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRemoteInterpreterManager {
  /**
   * Implementations are registered under this extension point name, and getInstance reads it again
   * on every call rather than caching it.
   */
  private static final ExtensionPointName<PhpRemoteInterpreterManager> EP_NAME = ExtensionPointName.create("com.jetbrains.php.remote.remoteInterpreterManager");
  private static final Logger LOG = Logger.getInstance(PhpRemoteInterpreterManager.class);

  public abstract boolean producesSshSdkCredentials(@NotNull final PhpSdkAdditionalData data);

  /**
   * Both project and rootElement may be null, yet a non-null data object must come back, so
   * implementations need a fallback when there is no stored element.
   */
  @NotNull
  public abstract PhpSdkAdditionalData loadRemote(@Nullable Project project,
                                                  @Nullable Element rootElement,
                                                  @NotNull PhpInterpreter parentSdk);

  /**
   * The result is nullable, so callers must cope with no interpreter being added; the supplier
   * lets the implementation decide when, or whether, to build the parent interpreter.
   */
  @Nullable
  public abstract PhpInterpreter addRemoteSdk(@NotNull final Project project, @NotNull Supplier<PhpInterpreter> interpreterSupplier);

  public abstract PhpInterpreterComponent createRemoteInterpreterEditor(
    @NotNull final Project project,
    @NotNull final String initialInterpreterName,
    @NotNull final PhpSdkAdditionalData data
  );

  /**
   * This and createPhpCommand are declared to throw ExecutionException, so building a command line
   * can fail before any process starts.
   */
  @NotNull
  public abstract PhpCommandLinePathProcessor createPathMapper(@NotNull Project project, @NotNull PhpSdkAdditionalData data)
    throws ExecutionException;

  @NotNull
  public abstract PhpCommandSettings createPhpCommand(@NotNull Project project, @NotNull PhpSdkAdditionalData sdkAdditionalData)
    throws ExecutionException;

  @NotNull
  public abstract PathMappingSettings createPathMappings(@Nullable Project project, @NotNull PhpSdkAdditionalData sdkAdditionalData);

  @NotNull
  public abstract String getPathMappingsSource(@NotNull PhpSdkAdditionalData sdkAdditionalData);

  /**
   * Declares both ExecutionException and InterruptedException, so callers must handle a launch
   * failure as well as interruption while waiting. The trailing varargs pass path mappings along
   * with the command.
   */
  @NotNull
  public abstract ProcessHandler getRemoteProcessHandler(@NotNull Project project, @NotNull PhpSdkAdditionalData sdkAdditionalData,
                                                         @NotNull GeneralCommandLine commandLine,
                                                         boolean forceNoTty, PathMappingSettings.PathMapping @NotNull ... roots) throws ExecutionException, InterruptedException;

  public abstract boolean canRunBackgroundTool(@NotNull final Project project, @NotNull final PhpSdkAdditionalData sdkAdditionalData);

  /**
   * Unlike getRemoteProcessHandler, this takes a QualityToolMessageProcessor so tool output can be
   * routed to it. It is meant to be paired with the canRunBackgroundTool check above.
   */
  @NotNull
  public abstract ProcessHandler getRemoteToolProcessHandler(@NotNull final Project project,
                                                             @NotNull final QualityToolMessageProcessor messageProcessor,
                                                             @NotNull final PhpSdkAdditionalData sdkAdditionalData,
                                                             @NotNull final GeneralCommandLine commandLine,
                                                             PathMappingSettings.PathMapping @NotNull ... mappings)
    throws ExecutionException;

  /**
   * Runs the command with the given input text and returns the collected output rather than a
   * handler. The parent component may be null.
   */
  @NotNull
  public abstract ProcessOutput getProcessOutput(@NotNull final Project project,
                                                 @NotNull PhpSdkAdditionalData sdkAdditionalData,
                                                 @NotNull GeneralCommandLine commandLine,
                                                 @NotNull String input, @Nullable JComponent parent)
    throws ExecutionException, InterruptedException;


  /**
   * Both remote-browsing methods declare PhpInvalidSdkTypeException, so callers must catch the
   * case where the data's SDK type is not recognized.
   */
  @NotNull
  public abstract ActionListener createRemoteBrowserAction(@Nullable Project project,
                                                           @NotNull PhpSdkAdditionalData data,
                                                           @NotNull String initialPath,
                                                           @NotNull JTextField textField,
                                                           boolean directoriesOnly) throws PhpInvalidSdkTypeException;

  /**
   * The chosen path and file come back through the consumer as a Pair rather than as a return
   * value. moduleBaseDir may be null.
   */
  public abstract void openRemoteFileChooser(@NotNull Project project,
                                             @NotNull final PhpSdkAdditionalData data,
                                             @Nullable String moduleBaseDir,
                                             @NotNull String remoteInitialPath,
                                             @NotNull JComponent parent, @NotNull Consumer<Pair<String, VirtualFile>> consumer)
    throws PhpInvalidSdkTypeException;

  /**
   * Nullable, so callers need a fallback when no host can be resolved for the given volume root.
   */
  @Nullable
  public abstract String getRemoteHost(@NotNull Project project, @NotNull String remoteVolumeRoot, @NotNull PhpSdkAdditionalData sdkAdditionalData);

  /**
   * Helpers, coverage and file transfer are all nullable, so each caller must check for null
   * before use. Only the helpers lookup can also throw ExecutionException.
   */
  @Nullable
  public abstract PhpSdkHelpersManager getHelpersManager(@NotNull PhpSdkAdditionalData sdkAdditionalData)
    throws ExecutionException;

  @Nullable
  public abstract PhpCoverageResultManager getCoverageResultManager(@NotNull PhpSdkAdditionalData sdkAdditionalData);

  @Nullable
  public abstract PhpSdkFileTransfer getSdkFileTransfer(@NotNull PhpSdkAdditionalData sdkAdditionalData);

  public abstract void replaceWithPhpDbg(@NotNull PhpSdkAdditionalData sdkAdditionalData);

  /**
   * Takes the SDK data as well as the argument, so the quoting can depend on the interpreter it
   * will be passed to.
   */
  public abstract String escape(@NotNull PhpSdkAdditionalData sdkAdditionalData, @NotNull String argument);

  @NotNull
  public abstract Map<String, String> getSdkProperties(@NotNull PhpSdkAdditionalData sdkAdditionalData);

  @Nullable
  public abstract PhpDebugErrorDetector newErrorDetector(@NotNull Project project, @NotNull PhpSdkAdditionalData data);

  /**
   * The SDK data may be null, while the SSH config manager is always required.
   */
  public abstract void updateSshConfigData(@Nullable PhpSdkAdditionalData phpSdkAdditionalData,
                                           @NotNull SshConfigManager sshConfigManager);

  /**
   * Returns the first registered extension, or null when there are none. For example, with two
   * registered, a warning lists both and the first one in registration order is still returned.
   */
  @Nullable
  public static PhpRemoteInterpreterManager getInstance() {
    final PhpRemoteInterpreterManager[] instances = EP_NAME.getExtensions();

    if (instances.length == 0) {
      return null;
    }

    if (instances.length > 1) {
      // Arrays.asList is used so the warning prints every instance through its toString rather
      // than the array's identity.
      LOG.warn("Too many php remote interpreter managers registered (" + Arrays.asList(instances) + ")");
    }

    return instances[0];
  }

  @Nls
  public static String getRemoteInterpreterPluginIsDisabledErrorMessage() {
    // Meant to be shown when getInstance returns null.
    return PhpBundle.message("remote.interpreter.can.t.be.executed.please.enable.the.php.remote.interpreter.plugin");
  }
}
