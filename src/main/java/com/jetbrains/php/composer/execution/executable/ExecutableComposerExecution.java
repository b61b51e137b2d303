package com.jetbrains.php.composer.execution.executable;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerExecutorStatProvider;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Composer run as an executable of its own (e.g. "composer" found in PATH, or a full path to it).
 */
public class ExecutableComposerExecution implements ComposerExecution, ComposerExecutorStatProvider {
  private static final String ROOT_TAG_NAME = "executable";
  private static final String PATH_ATTRIBUTE = "path";

  private @NotNull String myPath;

  public ExecutableComposerExecution() {
    this("");
  }

  public ExecutableComposerExecution(@Nullable String path) {
    // Null becomes an empty path. An empty or blank path counts as not configured, and
    // createProcessHandler refuses it.
    myPath = StringUtil.notNullize(path);
  }

  public @NotNull String getPath() {
    return myPath;
  }

  public void setPath(@NotNull String path) {
    myPath = path;
  }

  /**
   * Starts "path command..." in the working directory; the process is killed hard when cancelled.
   */
  @Override
  public @NotNull ProcessHandler createProcessHandler(@NotNull Project project,
                                                      @Nullable String workingDir,
                                                      @NotNull List<String> command,
                                                      @NotNull String commandText) throws ExecutionException {
    if (StringUtil.isEmptyOrSpaces(myPath)) {
      throw new ExecutionException(PhpBundle.message("validation.value.is.not.specified.or.invalid", "Composer executable"));
    }
    // The path is the executable itself, and each command item is passed as a separate argument,
    // with no shell parsing.
    GeneralCommandLine commandLine = new GeneralCommandLine(myPath);
    commandLine.addParameters(command);
    if (workingDir != null) {
      commandLine.setWorkDirectory(workingDir);
    }
    KillableProcessHandler handler = new KillableProcessHandler(commandLine);
    // Cancelling kills the process outright instead of first asking it to stop.
    handler.setShouldKillProcessSoftly(false);
    return handler;
  }

  @Override
  public void cancelProcess(@NotNull ProcessHandler handler) {
    // With soft kill turned off in createProcessHandler, this ends the process at once.
    handler.destroyProcess();
  }

  /**
   * The executable must be found: as a file when a path with folders is given, otherwise by name in PATH. Quick mode
   * only checks that something is set.
   */
  @Override
  public boolean isWellConfigured(@NotNull Project project, boolean quick) {
    if (StringUtil.isEmptyOrSpaces(myPath)) return false;
    if (quick) return true;
    // Only the platform separator marks a path, e.g. "composer" is looked up on PATH while "bin" +
    // File.separator + "composer" must be an executable file.
    return myPath.contains(File.separator) ? new File(myPath).canExecute() : ScriptRunnerUtil.isExecutableInPath(myPath);
  }

  @Override
  public boolean isConfigured() {
    return !StringUtil.isEmptyOrSpaces(myPath);
  }

  @Override
  public boolean isDefault() {
    // Only the exact bare name counts as default; a full path to the same program does not.
    return "composer".equals(myPath);
  }

  @Override
  public @NotNull Element save() {
    Element root = new Element(ROOT_TAG_NAME);
    ComposerUtils.writeAttribute(root, PATH_ATTRIBUTE, myPath);
    return root;
  }

  /**
   * Null for an element of another execution kind.
   */
  public static @Nullable ExecutableComposerExecution load(@NotNull Element element) {
    if (!ROOT_TAG_NAME.equals(element.getName())) return null;
    // A missing path attribute gives an empty path through the constructor's null handling.
    return new ExecutableComposerExecution(element.getAttributeValue(PATH_ATTRIBUTE));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Classes are compared exactly, so a subclass instance is never equal to this class.
    if (o == null || getClass() != o.getClass()) return false;
    return myPath.equals(((ExecutableComposerExecution)o).myPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myPath);
  }
}
