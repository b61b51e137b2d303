// Stand-in for the IDE platform's WSLDistribution: a Linux distribution of Windows' subsystem (none exists here; paths and command lines are only translated).
package com.intellij.execution.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WSLDistribution {
  private final String myId;

  public WSLDistribution(@NotNull String id) { myId = id; }

  public @NotNull String getId() { return myId; }

  public @NotNull String getPresentableName() { return myId; }

  /** The Linux path of a Windows path: C:\\dir\\file is /mnt/c/dir/file; null for a path that is no Windows path. */
  public @Nullable String getWslPath(@NotNull String windowsPath) {
    if (windowsPath.length() < 2 || !Character.isLetter(windowsPath.charAt(0)) || windowsPath.charAt(1) != ':') return null;
    String rest = windowsPath.substring(2).replace('\\', '/');
    // The path always goes under /mnt here, while the platform uses the distribution's mount root,
    // which wsl.conf can change.
    return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + (rest.startsWith("/") ? rest : "/" + rest);
  }

  /** The command line run inside the distribution through wsl.exe, in the options' working folder. */
  public @NotNull GeneralCommandLine patchCommandLine(@NotNull GeneralCommandLine commandLine, @Nullable Project project,
                                                      @NotNull WSLCommandLineOptions options) throws ExecutionException {
    List<String> command = new ArrayList<>(List.of("wsl.exe", "--distribution", myId));
    if (options.getRemoteWorkingDirectory() != null) command.addAll(List.of("--cd", options.getRemoteWorkingDirectory()));
    command.add("--exec");
    command.add(commandLine.getExePath());
    command.addAll(commandLine.getParametersList().getList());
    GeneralCommandLine patched = new GeneralCommandLine(command);
    patched.getEnvironment().putAll(commandLine.getEnvironment());
    return patched;
  }

  @Override
  public String toString() { return myId; }
}
