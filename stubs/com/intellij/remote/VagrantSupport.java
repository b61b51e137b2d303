// Stand-in for the IDE platform's VagrantSupport: asks the vagrant program about the machines of a Vagrantfile folder.
package com.intellij.remote;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.AppExecutorUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Service(Service.Level.APP)
public final class VagrantSupport {
  public static @NotNull VagrantSupport getInstance() { return ApplicationManager.getApplication().getService(VagrantSupport.class); }

  /** The machines the folder's Vagrantfile defines (none when vagrant cannot tell). */
  public @NotNull List<String> getMachineNames(@NotNull String vagrantFolder) {
    Set<String> names = new LinkedHashSet<>();
    try {
      for (String[] line : machineReadable(vagrantFolder, "status", null)) {
        if (line.length > 3 && line[2].equals("metadata") && line[3].equals("provider")) names.add(line[1]);
      }
    }
    catch (IOException e) {
      return List.of();
    }
    return new ArrayList<>(names);
  }

  /** Whether the machine is up; the stand-in never starts it. */
  public boolean checkVagrantRunning(@NotNull String vagrantFolder, @Nullable String machineName, boolean askToStart) {
    try {
      for (String[] line : machineReadable(vagrantFolder, "status", machineName)) {
        if (line.length > 3 && line[2].equals("state") && line[3].equals("running")) return true;
      }
    }
    catch (IOException ignored) {
    }
    return false;
  }

  /** The SSH credentials of the machine as vagrant ssh-config gives them, computed on a pooled thread. */
  public @NotNull ListenableFuture<RemoteCredentials> computeVagrantSettings(@Nullable Project project, @NotNull String vagrantFolder,
                                                                            @Nullable String machineName) {
    return MoreExecutors.listeningDecorator(AppExecutorUtil.getAppExecutorService()).submit(() -> sshConfig(vagrantFolder, machineName));
  }

  private static RemoteCredentials sshConfig(String vagrantFolder, String machineName) throws IOException {
    String host = null, user = null, key = null;
    int port = 22;
    for (String line : run(vagrantFolder, machineName == null ? List.of("vagrant", "ssh-config") : List.of("vagrant", "ssh-config", machineName))) {
      String[] parts = line.trim().split("\\s+", 2);
      if (parts.length < 2) continue;
      switch (parts[0]) {
        case "HostName" -> host = parts[1];
        case "User" -> user = parts[1];
        case "Port" -> port = Integer.parseInt(parts[1]);
        case "IdentityFile" -> key = parts[1].replace("\"", "");
        default -> { }
      }
    }
    if (host == null || user == null) throw new IOException("vagrant ssh-config gave no host for " + vagrantFolder);
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder(host, port, user, key == null ? AuthType.OPEN_SSH : AuthType.KEY_PAIR);
    credentials.setPrivateKeyFile(key);
    return credentials;
  }

  private static List<String[]> machineReadable(String vagrantFolder, String command, String machineName) throws IOException {
    List<String> commandLine = new ArrayList<>(List.of("vagrant", command, "--machine-readable"));
    if (machineName != null) commandLine.add(machineName);
    List<String[]> result = new ArrayList<>();
    for (String line : run(vagrantFolder, commandLine)) result.add(line.split(",", -1));
    return result;
  }

  private static List<String> run(String vagrantFolder, List<String> commandLine) throws IOException {
    Process process = new ProcessBuilder(commandLine).directory(new File(vagrantFolder)).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    try {
      if (process.waitFor() != 0) throw new IOException(String.join(" ", commandLine) + " failed: " + output.trim());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
    return output.lines().toList();
  }
}
