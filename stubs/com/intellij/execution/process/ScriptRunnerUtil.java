// Stand-in for the IDE platform's ScriptRunnerUtil: runs a program or script as a real process.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.charset.Charset;

public final class ScriptRunnerUtil {
  private ScriptRunnerUtil() { }

  /** Whether the program is found: as a path to an executable file, or by name in a folder of PATH. */
  public static boolean isExecutableInPath(@NotNull String exeName) {
    File file = new File(exeName);
    if (file.isAbsolute() || exeName.contains(File.separator)) return file.isFile() && file.canExecute();
    String path = System.getenv("PATH");
    if (path == null) return false;
    for (String folder : path.split(File.pathSeparator)) {
      File candidate = new File(folder, exeName);
      if (candidate.isFile() && candidate.canExecute()) return true;
    }
    return false;
  }

  public static @NotNull OSProcessHandler execute(@NotNull String exePath, @Nullable String workingDirectory, @Nullable VirtualFile scriptFile,
                                                  String @NotNull [] parameters) throws ExecutionException {
    return execute(exePath, workingDirectory, scriptFile, parameters, null, OSProcessHandler::new);
  }

  /**
   * Builds the command line exePath [interpreterOptions] [scriptFile] parameters, in the working folder, and starts it
   * with the handler the creator makes.
   */
  public static @NotNull OSProcessHandler execute(@NotNull String exePath, @Nullable String workingDirectory, @Nullable VirtualFile scriptFile,
                                                  String @NotNull [] parameters, @Nullable Charset charset,
                                                  @NotNull ThrowableNotNullFunction<? super GeneralCommandLine, ? extends OSProcessHandler, ? extends ExecutionException> creator,
                                                  String @Nullable ... interpreterOptions) throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine(exePath);
    if (interpreterOptions != null) commandLine.addParameters(interpreterOptions);
    if (scriptFile != null) commandLine.addParameter(scriptFile.getPresentableUrl());
    commandLine.addParameters(parameters);
    if (workingDirectory != null) commandLine.setWorkDirectory(workingDirectory);
    if (charset != null) commandLine.setCharset(charset);
    return creator.fun(commandLine);
  }
}
