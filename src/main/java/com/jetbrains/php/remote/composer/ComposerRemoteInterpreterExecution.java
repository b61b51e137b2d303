/*
 * Runs Composer through a PHP interpreter configured on a remote host, identified by an
 * interpreter name and the path of the Composer executable on that host. createProcessHandler
 * resolves the name to the interpreter's remote SDK data, picks a process runner for that data,
 * builds a command line from the Composer path and arguments, maps the local working directory to
 * the remote side, and starts the process. getValidationMessage, isWellConfigured and
 * getRemoteInterpreterType repeat the same interpreter lookup without starting anything. save and
 * load round-trip the two fields through an "interpreter" XML element.
 */
package com.jetbrains.php.remote.composer;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.internal.statistic.utils.PluginInfoDetectorKt;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.ComposerExecutionException;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerExecutorStatProvider;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.PhpRemoteProcessManager;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerRemoteInterpreterExecution implements ComposerExecution, ComposerExecutorStatProvider {
  private static final String ROOT_TAG_NAME = "interpreter";
  private static final String INTERPRETER_NAME_ATTRIBUTE = "name";
  private static final String COMPOSER_PATH_ATTRIBUTE = "composer";

  /**
   * Looked up by name in the project's interpreter list on every use; null when load read an
   * element without the "name" attribute.
   */
  private final String myInterpreterName;
  /**
   * Used unchanged as the executable path of the remote command line, so it must be a path valid
   * on the remote side.
   */
  private final @NlsSafe String myComposerPath;

  public ComposerRemoteInterpreterExecution(String name, @NlsSafe String composerPath) {
    myInterpreterName = name;
    myComposerPath = composerPath;
  }

  @Override
  @Nullable
  public String getInterpreterName() {
    return myInterpreterName;
  }

  @Override
  public @NlsSafe @Nullable String getComposerPath() {
    return myComposerPath;
  }

  @Override
  public @NotNull ProcessHandler createProcessHandler(@NotNull Project project,
                                                      String workingDirectory,
                                                      @NotNull List<String> command,
                                                      @NotNull String commandLine) throws ExecutionException {
    // A non-null error in the second slot means the first slot is null, so each check must run
    // before the data or runner is used.
    Pair<PhpRemoteSdkAdditionalData, @Nls String> dataOrError = getRemoteDataOrErrorMessage(project, myInterpreterName);
    if (dataOrError.second != null) {
      throw new ExecutionException(dataOrError.second);
    }

    Pair<PhpRemoteProcessRunner, @Nls String> runnerOrError = getRunnerOrErrorMessage(dataOrError.first);
    if (runnerOrError.second != null) {
      throw new ExecutionException(runnerOrError.second);
    }

    // Only the Composer path and the command list form the executed command; the commandLine
    // string is not parsed here and is only handed to the process handler.
    GeneralCommandLine generalCommandLine = new GeneralCommandLine();
    generalCommandLine.setExePath(myComposerPath);
    for (String parameter : command) {
      generalCommandLine.addParameter(parameter);
    }

    PhpRemoteSdkAdditionalData remoteData = dataOrError.getFirst();
    PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    if (manager == null) {
      throw new ExecutionException(PhpBundle.message("php.remote.interpreter.plugin.is.not.installed"));
    }

    PhpRemoteProcessRunner runner = runnerOrError.getFirst();
    // A null or empty working directory skips mapping entirely, and no work directory is set on
    // the command line.
    if (!StringUtil.isEmpty(workingDirectory)) {
      PhpCommandLinePathProcessor pathMapper = manager.createPathMapper(project, remoteData);
      // A local directory outside the interpreter's path mappings aborts the run with an
      // unmapped-path message naming it.
      if (!pathMapper.canProcess(workingDirectory)) {
        throw new ComposerExecutionException(ComposerUtils.createUnmappedMessage(workingDirectory, "Working directory"));
      }
      String workingDirPath = pathMapper.process(workingDirectory);
      generalCommandLine.setWorkDirectory(workingDirPath);

      // The runner is matched by its simple class name rather than by type, and the flag and path
      // are appended after the Composer arguments.
      if ("PhpDockerComposeRemoteProcessRunner".equals(runner.getClass().getSimpleName())) {
        // Docker Compose runner also gets the mapped working directory passed as "-d"
        generalCommandLine.addParameters("-d", workingDirPath);
      }
    }

    ProcessHandler processHandler;
    try {
      // The charset comes from the project's default encoding, and an interrupted start is wrapped
      // so callers only handle ExecutionException.
      Process process = runner.startRemoteProcessWithoutHelpers(project, remoteData, generalCommandLine);
      processHandler = runner.createRemoteProcessHandler(process, commandLine, EncodingProjectManager.getInstance(project).getDefaultCharset(), remoteData,
                                                         true);
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
    return processHandler;
  }

  /**
   * Checks in order, first failure wins: a blank name gives "not configured" (for example "  "),
   * an unknown name gives "no such interpreter", and an interpreter whose SDK data is not
   * PhpRemoteSdkAdditionalData gives "no such remote interpreter".
   */
  private static @NotNull Pair<PhpRemoteSdkAdditionalData, @Nls String> getRemoteDataOrErrorMessage(@NotNull Project project,
                                                                                                    @Nullable String interpreterName) {
    if (StringUtil.isEmptyOrSpaces(interpreterName)) {
      return Pair.create(null, PhpRemoteSdkBundle.message("interpreter.is.not.configured"));
    }

    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreter(interpreterName);
    if (interpreter == null) {
      return Pair.create(null, PhpRemoteSdkBundle.message("there.is.no.0.interpreter", interpreterName));
    }

    PhpSdkAdditionalData additionalData = interpreter.getPhpSdkAdditionalData();
    if (!(additionalData instanceof PhpRemoteSdkAdditionalData)) {
      return Pair.create(null, PhpRemoteSdkBundle.message("there.is.no.0.remote.interpreter", interpreterName));
    }

    return Pair.create((PhpRemoteSdkAdditionalData)additionalData, null);
  }

  /**
   * Failure to get either the process manager or its runner becomes a "type not supported" message
   * naming the connection type.
   */
  private static @NotNull Pair<PhpRemoteProcessRunner, @NlsContexts.DialogMessage String> getRunnerOrErrorMessage(@NotNull PhpRemoteSdkAdditionalData remoteData) {
    PhpRemoteProcessManager manager;
    PhpRemoteProcessRunner runner;

    try {
      manager = PhpRemoteProcessManager.getInstance(remoteData);
      runner = manager.getRemoteProcessRunner(remoteData);
    }
    catch (ExecutionException ex) {
      return Pair.create(null, PhpRemoteSdkBundle.message("dialog.message.interpreters.type.are.not.supported", remoteData.getRemoteConnectionType().getName()));
    }

    return Pair.create(runner, null);
  }

  /**
   * Returns null only when both the interpreter lookup and the runner lookup succeed; otherwise
   * the first error message.
   */
  static @Nullable @NlsContexts.DialogMessage String getValidationMessage(@NotNull Project project, @Nullable String interpreterName) {
    Pair<PhpRemoteSdkAdditionalData, @NlsContexts.DialogMessage String> dataOrError = getRemoteDataOrErrorMessage(project, interpreterName);
    if (dataOrError.second != null) {
      return dataOrError.second;
    }

    Pair<PhpRemoteProcessRunner, @NlsContexts.DialogMessage String> runnerOrError = getRunnerOrErrorMessage(dataOrError.first);
    return runnerOrError.second;
  }

  @Override
  public void cancelProcess(@NotNull ProcessHandler handler) {
    handler.destroyProcess();
  }

  @Override
  public boolean isWellConfigured(@NotNull Project project, boolean fixBrokenConfiguration) {
    // Adds the full lookup and runner check to the blank checks done by isConfigured.
    return !StringUtil.isEmptyOrSpaces(myInterpreterName) &&
           !StringUtil.isEmptyOrSpaces(myComposerPath) &&
           null == getValidationMessage(project, myInterpreterName);
  }

  @Override
  public boolean isConfigured() {
    return !StringUtil.isEmptyOrSpaces(myInterpreterName) &&
           !StringUtil.isEmptyOrSpaces(myComposerPath);
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  @Override
  public @Nullable String getRemoteInterpreterType(@NotNull Project project) {
    // Yields a fixed label for statistics: "unconfigured", "lost", "corrupted", "local",
    // "third.party", or the connection type name lowercased with spaces turned into hyphens, so
    // "Docker Compose" becomes "docker-compose".
    if (StringUtil.isEmptyOrSpaces(myInterpreterName)) {
      return "unconfigured";
    }

    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreter(myInterpreterName);
    if (interpreter == null) {
      return "lost";
    }

    SdkAdditionalData additionalData = interpreter.getPhpSdkAdditionalData();
    // Tests the broader RemoteSdkAdditionalData type, unlike the PhpRemoteSdkAdditionalData check
    // used before execution.
    if (!(additionalData instanceof RemoteSdkAdditionalData)) {
      return "corrupted";
    }

    CredentialsType<?> connectionType = ((RemoteSdkAdditionalData)additionalData).getRemoteConnectionType();
    // A null connection type counts as local and skips the plugin lookup, which the null test in
    // the ternary below relies on.
    boolean jbConnectionType = connectionType == null || PluginInfoDetectorKt.getPluginInfo(connectionType.getClass()).isDevelopedByJetBrains();

    return connectionType == null ? "local" : jbConnectionType
                                              ? StringUtil.replace(StringUtil.toLowerCase(connectionType.getName()), " ", "-")
                                              : "third.party";
  }

  @Override
  public @NotNull Element save() {
    Element rootElement = new Element(ROOT_TAG_NAME);
    ComposerUtils.writeAttribute(rootElement, INTERPRETER_NAME_ATTRIBUTE, myInterpreterName);
    ComposerUtils.writeAttribute(rootElement, COMPOSER_PATH_ATTRIBUTE, myComposerPath);

    return rootElement;
  }

  /**
   * Returns null for any other tag name, so only elements written by save are accepted; missing
   * attributes still produce an instance, which isConfigured then reports as not configured.
   */
  public static @Nullable ComposerRemoteInterpreterExecution load(@NotNull Element element) {
    if (!ROOT_TAG_NAME.equals(element.getName())) return null;

    String interpreterName = element.getAttributeValue(INTERPRETER_NAME_ATTRIBUTE);
    String composerPath = element.getAttributeValue(COMPOSER_PATH_ATTRIBUTE);

    return new ComposerRemoteInterpreterExecution(interpreterName, composerPath);
  }
}
