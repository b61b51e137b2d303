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

  /**
   * Runs exePath [scriptFile] parameters in the folder, waits up to the timeout (milliseconds) and returns what it printed.
   * A run that does not end in time is stopped and reported as an ExecutionException.
   */
  public static @NotNull ScriptOutput executeScriptInConsoleWithFullOutput(@NotNull String exePathString, @Nullable VirtualFile scriptFile,
                                                                         @Nullable String workingDirectory, long timeout,
                                                                         @NotNull com.intellij.openapi.util.Condition<? super com.intellij.openapi.util.Key> scriptOutputType,
                                                                         String @NotNull ... parameters) throws ExecutionException {
    OSProcessHandler processHandler = execute(exePathString, workingDirectory, scriptFile, parameters);
    ScriptOutput output = new ScriptOutput(scriptOutputType);
    processHandler.addProcessListener(output);
    processHandler.startNotify();
    if (!processHandler.waitFor(timeout)) {
      processHandler.destroyProcess();
      throw new ExecutionException("Script execution took more than " + timeout / 1000 + " seconds");
    }
    return output;
  }

  /** Collects a process's output: all of it, and apart the text of the output types the condition accepts. */
  public static class ScriptOutput extends ProcessAdapter {
    private final com.intellij.openapi.util.Condition<? super com.intellij.openapi.util.Key> myScriptOutputType;
    public final StringBuilder myFilteredOutput = new StringBuilder();
    public final StringBuilder myMergedOutput = new StringBuilder();

    public ScriptOutput(@NotNull com.intellij.openapi.util.Condition<? super com.intellij.openapi.util.Key> scriptOutputType) {
      myScriptOutputType = scriptOutputType;
    }

    @Override
    public void onTextAvailable(@NotNull ProcessEvent event, @NotNull com.intellij.openapi.util.Key outputType) {
      String text = event.getText();
      synchronized (this) {
        if (myScriptOutputType.value(outputType)) myFilteredOutput.append(text);
        myMergedOutput.append(text);
      }
    }

    /** The text of the accepted output types. */
    public synchronized @NotNull String getFilteredOutput() { return myFilteredOutput.toString(); }

    /** All the text, every output type in the order it came. */
    public synchronized @NotNull String getDescriptiveOutput() { return myMergedOutput.toString(); }

    /** The lines of the accepted output, without empty lines. */
    public synchronized String @NotNull [] getOutputToParseArray() {
      return java.util.Arrays.stream(myFilteredOutput.toString().split("\\r?\\n")).filter(line -> !line.isEmpty()).toArray(String[]::new);
    }
  }
}
