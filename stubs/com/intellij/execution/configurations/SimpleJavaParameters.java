// Stand-in for the IDE platform's SimpleJavaParameters: a Java process's JDK, class path, VM and program parameters.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ShortenCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathsList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleJavaParameters {
  private final PathsList myClassPath = new PathsList();
  private final ParametersList myVmParameters = new ParametersList();
  private final ParametersList myProgramParameters = new ParametersList();
  private final Map<String, String> myEnv = new LinkedHashMap<>();
  private Sdk myJdk;
  private String myMainClass;
  private ShortenCommandLine myShortenCommandLine = ShortenCommandLine.NONE;

  public @NotNull PathsList getClassPath() { return myClassPath; }

  public @NotNull ParametersList getVMParametersList() { return myVmParameters; }

  public @NotNull ParametersList getProgramParametersList() { return myProgramParameters; }

  public @Nullable Sdk getJdk() { return myJdk; }

  public void setJdk(@Nullable Sdk jdk) { myJdk = jdk; }

  public String getMainClass() { return myMainClass; }

  public void setMainClass(String mainClass) { myMainClass = mainClass; }

  public void setShortenCommandLine(@Nullable ShortenCommandLine mode, @Nullable Project project) {
    // The project is ignored and null becomes NONE; the IDE platform picks a default mode from the
    // project and JDK.
    myShortenCommandLine = mode == null ? ShortenCommandLine.NONE : mode;
  }

  public void addEnv(@NotNull String name, @NotNull String value) { myEnv.put(name, value); }

  /** The java command of the JDK with the VM options, the class path (in an args file for ARGS_FILE), the main class and its arguments. */
  public @NotNull GeneralCommandLine toCommandLine() throws ExecutionException {
    String home = myJdk != null && myJdk.getHomePath() != null ? myJdk.getHomePath() : System.getProperty("java.home");
    List<String> command = new ArrayList<>();
    command.add(Path.of(home, "bin", "java").toString());
    command.addAll(myVmParameters.getList());
    List<String> classPath = List.of("-classpath", myClassPath.getPathsString());
    // Only ARGS_FILE shortens here; other modes run as NONE.
    if (myShortenCommandLine == ShortenCommandLine.ARGS_FILE) {
      try {
        Path argsFile = Files.createTempFile("java-args", ".txt");
        Files.writeString(argsFile, "-classpath \"" + myClassPath.getPathsString().replace("\\", "\\\\") + "\"");
        command.add("@" + argsFile);
      }
      catch (IOException e) {
        throw new ExecutionException("Cannot write the args file: " + e.getMessage(), e);
      }
    }
    else {
      command.addAll(classPath);
    }
    command.add(myMainClass);
    command.addAll(myProgramParameters.getList());
    return new GeneralCommandLine(command).withEnvironment(myEnv);
  }

  public @NotNull OSProcessHandler createOSProcessHandler() throws ExecutionException {
    GeneralCommandLine commandLine = toCommandLine();
    return new OSProcessHandler(commandLine);
  }
}
