/*
 * Runs Composer from a phar file with a PHP interpreter, and stores that setting as an XML
 * element. createProcessHandler resolves the interpreter, using the explicit id or the project's
 * interpreter when the id is null. For a remote interpreter it maps the phar path and working
 * directory to remote paths and starts the process through the remote interpreter manager. For a
 * local one it runs the PHP executable with the phar as the first argument. The interpreter id is
 * fixed at construction, while the phar path and download flag can be changed. save and load keep
 * only the path and id, so a loaded instance always has the download flag set to false.
 */
package com.jetbrains.php.composer.execution.phar;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.AbstractPathMapper;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.ComposerExecutionException;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerExecutorStatProvider;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PharComposerExecution implements ComposerExecution, ComposerExecutorStatProvider {
  private static final String ROOT_TAG_NAME = "phar";
  private static final String PHAR_PATH_ATTRIBUTE = "pharPath";
  private static final String INTERPRETER_ID_ATTRIBUTE = "interpreterId";

  /**
   * Never null, because the constructor turns a null path into an empty string.
   */
  @NotNull private String pharPath;
  @Nullable private final String interpreterId;
  /**
   * Not written by save, and set to false by load and addPharDownloadPath.
   */
  private boolean shouldDownload;

  public PharComposerExecution() {
    // No interpreter id means the project interpreter is used, and the empty phar path makes
    // isConfigured return false.
    this(null, "", false);
  }

  public PharComposerExecution(@Nullable String interpreterId, @Nullable String pharPath, boolean shouldDownload) {
    this.interpreterId = interpreterId;
    this.pharPath = StringUtil.notNullize(pharPath);
    this.shouldDownload = shouldDownload;
  }

  @NotNull
  @Override
  public ProcessHandler createProcessHandler(@NotNull Project project,
                                             @Nullable String workingDir,
                                             @NotNull List<String> command,
                                             @NotNull String commandText) throws ExecutionException {
    PhpInterpreter phpInterpreter = getInterpreter(project);

    if (phpInterpreter == null) {
      throw new ExecutionException(PhpBundle.message("failed.to.find.interpreter"));
    }

    if (phpInterpreter.isRemote()) {
      PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      if (remoteInterpreterManager == null) {
        throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
      }
      final PhpSdkAdditionalData phpSdkAdditionalData = phpInterpreter.getPhpSdkAdditionalData();
      PathMappingSettings pathMappingSettings = remoteInterpreterManager.createPathMappings(project, phpSdkAdditionalData);

      final List<PathMappingSettings.PathMapping> pathMappings = pathMappingSettings.getPathMappings();

      // convertToRemote yields null when no mapping covers the path, which is reported as an
      // unmapped-path error instead of running with a local path.
      String remotePharPath = AbstractPathMapper.convertToRemote(pharPath, pathMappings);
      if (remotePharPath == null) {
        ArrayList<Pair<String, ? extends HyperlinkInfo>> unmappedMessage = ComposerUtils.createUnmappedMessage(pharPath, "Phar path");
        throw new ComposerExecutionException(unmappedMessage);
      }

      String remoteWorkingDir = AbstractPathMapper.convertToRemote(workingDir, pathMappings);
      if (remoteWorkingDir == null) {
        ArrayList<Pair<String, ? extends HyperlinkInfo>> unmappedMessage = ComposerUtils.createUnmappedMessage(workingDir, "Working directory");
        throw new ComposerExecutionException(unmappedMessage);
      }

      // The settings builder supplies the interpreter command; the remote phar path comes first,
      // followed by the caller's command arguments in order.
      final PhpCommandSettings phpCommandSettings = new PhpCommandSettingsBuilder(project, phpInterpreter).build();
      phpCommandSettings.setWorkingDir(workingDir);
      phpCommandSettings.addArgument(remotePharPath);

      for (String params : command) {
        phpCommandSettings.addArgument(params);
      }

      // Composer's -d option is given the mapped working directory, so Composer runs in the remote
      // project directory.
      phpCommandSettings.addArgument("-d");
      phpCommandSettings.addArgument(remoteWorkingDir);

      try {
        // PtyCommandLine.isEnabled decides whether the remote command is started with a
        // pseudo-terminal.
        return remoteInterpreterManager.getRemoteProcessHandler(project, phpSdkAdditionalData,
                                                                phpCommandSettings.createGeneralCommandLine(PtyCommandLine.isEnabled()), true);
      }
      catch (InterruptedException e) {
        throw new ExecutionException(PhpBundle.message("failed.to.run.interpreter"), e);
      }
    }

    // Builds the local argument list as the phar path followed by the command. For example, the
    // command [install, --no-dev] gives [pharPath, install, --no-dev].
    String[] parameters = new String[command.size() + 1];
    parameters[0] = pharPath;
    for (int i = 0; i < command.size(); i++) {
      parameters[i + 1] = command.get(i);
    }

    // A custom php.ini is passed as "-c <path>"; without one, null is passed and no ini option is
    // added.
    String[] customIni = null;
    if (phpInterpreter.getCustomIni() != null) {
      customIni = new String[]{"-c", phpInterpreter.getCustomIni()};
    }

    // A missing executable path becomes an empty string rather than null.
    String phpPath = StringUtil.notNullize(phpInterpreter.getPathToPhpExecutable());
    return ScriptRunnerUtil.execute(phpPath, workingDir, null, parameters, null, commandLine -> {
      KillableProcessHandler handler = new KillableProcessHandler(commandLine);
      // Soft killing is turned off, so stopping the handler ends the process directly rather than
      // asking it to stop gracefully first.
      handler.setShouldKillProcessSoftly(false);
      return handler;
    }, customIni);
  }

  @Nullable
  private PhpInterpreter getInterpreter(@NotNull Project project) {
    // A null id means following the project-level interpreter setting.
    if (interpreterId == null) {
      return PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
    }
    else {
      return PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
    }
  }

  @Override
  public void cancelProcess(@NotNull ProcessHandler handler) {
    handler.destroyProcess();
  }

  @Override
  public ComposerExecution addPharDownloadPath(@Nullable String pharDownloadPath) {
    // Returns a new instance that keeps the interpreter id, uses the given path and resets the
    // download flag to false; this instance is not changed.
    return new PharComposerExecution(interpreterId, pharDownloadPath, false);
  }

  @Nullable
  @Override
  public String getInterpreterId() {
    return interpreterId;
  }

  @Override
  public boolean isWellConfigured(@NotNull Project project, boolean quick) {
    // Quick mode checks only the phar path and skips the interpreter lookup.
    if (!ComposerDataService.isWellConfigured(pharPath)) return false;
    if (quick) return true;
    return getInterpreter(project) != null;
  }

  @NotNull
  public String getPharPath() {
    return pharPath;
  }

  public void setPharPath(@NotNull String pharPath) {
    this.pharPath = pharPath;
  }

  public boolean isShouldDownload() {
    return shouldDownload;
  }

  public void setShouldDownload(boolean shouldDownload) {
    this.shouldDownload = shouldDownload;
  }

  @Override
  public boolean isConfigured() {
    return !StringUtil.isEmptyOrSpaces(getPharPath());
  }

  @Override
  public boolean isDefault() {
    // Counts as the default setup only when a phar path is set and no specific interpreter is
    // chosen.
    return !StringUtil.isEmptyOrSpaces(getPharPath()) && getInterpreterId() == null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final PharComposerExecution that = (PharComposerExecution)o;
    // All three fields take part in equality and hashing, so changing the phar path or download
    // flag through the setters changes the hash of an instance already stored in a hash-based
    // collection.
    return isShouldDownload() == that.isShouldDownload() &&
           getPharPath().equals(that.getPharPath()) &&
           Objects.equals(getInterpreterId(), that.getInterpreterId());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getPharPath(), getInterpreterId(), isShouldDownload());
  }


  @NotNull
  @Override
  public Element save() {
    Element root = new Element(ROOT_TAG_NAME);
    // Only the phar path and interpreter id are written; the download flag is not persisted.
    ComposerUtils.writeAttribute(root, PHAR_PATH_ATTRIBUTE, pharPath);
    ComposerUtils.writeAttribute(root, INTERPRETER_ID_ATTRIBUTE, interpreterId);
    return root;
  }

  @Nullable
  public static PharComposerExecution load(@NotNull Element element) {
    // An element with any other tag returns null instead of being read as a phar setting.
    if (!ROOT_TAG_NAME.equals(element.getName())) return null;

    String pharPath = element.getAttributeValue(PHAR_PATH_ATTRIBUTE);
    String interpreterId = element.getAttributeValue(INTERPRETER_ID_ATTRIBUTE);

    // A missing pharPath attribute becomes an empty path through the constructor, and a missing
    // interpreter id falls back to the project interpreter.
    return new PharComposerExecution(interpreterId, pharPath, false);
  }
}
