/*
 * Finds the PHP executable on a remote host by running "which php" through
 * PhpRemoteInterpreterManager. The trimmed output is accepted only if it looks like an absolute
 * Unix path. executeCommand is an overridable instance method that passes the project, a fixed
 * progress title and the optional panel to the manager.
 */
package com.jetbrains.php.remote.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.StandardPatterns;
import com.intellij.patterns.StringPattern;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteInterpreterPathDetector {
  private @Nullable final JComponent myMainPanel;
  private final Project myProject;
  private static final String EXECUTION_TITLE = "Searching for PHP interpreter...";
  // Absolute Unix path: starts with '/' and consists of non-empty segments
  private static final StringPattern UNIX_FILE_PATH_PATTERN = StandardPatterns.string().matches("(^(?=\\/))((\\/)+(?=[^/\0])[^/\0]+)*$");

  public PhpRemoteInterpreterPathDetector(@NotNull Project project, @Nullable JComponent mainPanel) {
    myMainPanel = mainPanel;
    myProject = project;
  }

  public @NotNull String findInterpreterPath(@NotNull PhpRemoteSdkAdditionalData data) throws ExecutionException, InterruptedException {
    // The trim strips the newline that ends the output; only stdout is examined.
    ProcessOutput processOutput = executeCommand(data, "which", "php");
    String phpPath = processOutput.getStdout().trim();
    if (isValidUnixPath(phpPath)) {
      return phpPath;
    }
    // Empty or non-path output ends here as an ExecutionException.
    throw new ExecutionException(PhpBundle.message("failed.to.find.valid.interpreter.path"));
  }

  protected @NotNull ProcessOutput executeCommand(@NotNull PhpRemoteSdkAdditionalData data, String @NotNull ... command)
    throws ExecutionException, InterruptedException {
    PhpRemoteInterpreterManager instance = PhpRemoteInterpreterManager.getInstance();
    // A missing manager is thrown unchecked, unlike command failures.
    if (instance == null) {
      throw new IllegalStateException("Remote interpreter manager is null");
    }

    GeneralCommandLine commandLine = new GeneralCommandLine(command);
    ProcessOutput processOutput = instance.getProcessOutput(myProject, data, commandLine, EXECUTION_TITLE, myMainPanel);
    return processOutput;
  }

  protected static boolean isValidUnixPath(String unixPathCandidate) {
    return UNIX_FILE_PATH_PATTERN.accepts(unixPathCandidate);
  }
}
