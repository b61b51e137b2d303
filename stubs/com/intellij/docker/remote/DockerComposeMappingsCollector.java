// Stand-in for the IDE platform's DockerComposeMappingsCollector: the host-to-container bind mounts a Compose service declares.
package com.intellij.docker.remote;

import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

/** Reads the short volume syntax ("./src:/var/www[:ro]") of a service; relative host paths start at the first Compose file's directory. */
public class DockerComposeMappingsCollector {
  private final Path myBaseDir;

  public DockerComposeMappingsCollector(@NotNull String firstComposeFilePath) {
    Path parent = Path.of(firstComposeFilePath).toAbsolutePath().getParent();
    myBaseDir = parent != null ? parent : Path.of("").toAbsolutePath();
  }

  public @NotNull PathMappingSettings collect(@NotNull String serviceName, @NotNull List<String> composeFilePaths) {
    PathMappingSettings result = new PathMappingSettings();
    for (String composeFilePath : composeFilePaths) {
      List<String> lines;
      try {
        lines = Files.readAllLines(Path.of(composeFilePath));
      }
      catch (IOException | InvalidPathException e) {
        continue;
      }
      collect(lines, serviceName, result);
    }
    return result;
  }

  private void collect(@NotNull List<String> lines, @NotNull String serviceName, @NotNull PathMappingSettings result) {
    boolean inServices = false, inService = false, inVolumes = false;
    int serviceIndent = -1, keyIndent = -1, volumesIndent = -1;
    for (String rawLine : lines) {
      String line = stripComment(rawLine);
      if (line.isBlank()) continue;
      int indent = line.length() - line.stripLeading().length();
      String text = line.strip();
      if (indent == 0) {
        inServices = text.equals("services:");
        inService = inVolumes = false;
        serviceIndent = -1;
        continue;
      }
      if (!inServices) continue;
      if (serviceIndent < 0) serviceIndent = indent;
      if (indent <= serviceIndent) {
        inService = indent == serviceIndent && unquote(text.substring(0, Math.max(0, text.length() - 1))).equals(serviceName) && text.endsWith(":");
        inVolumes = false;
        keyIndent = -1;
        continue;
      }
      if (!inService) continue;
      if (keyIndent < 0) keyIndent = indent;
      if (inVolumes && text.startsWith("-") && indent >= volumesIndent) {
        addVolume(unquote(text.substring(1).strip()), result);
        continue;
      }
      if (indent == keyIndent) {
        inVolumes = text.equals("volumes:");
        volumesIndent = indent;
      }
    }
  }

  private void addVolume(@NotNull String volume, @NotNull PathMappingSettings result) {
    String[] parts = volume.split(":");
    if (parts.length < 2) return;
    String host = parts[0];
    if (!(host.startsWith(".") || host.startsWith("/") || host.startsWith("~"))) return; // a named volume
    Path hostPath = host.startsWith("~")
                    ? Path.of(System.getProperty("user.home") + host.substring(1))
                    : myBaseDir.resolve(host);
    result.add(hostPath.normalize().toString(), parts[1]);
  }

  private static @NotNull String stripComment(@NotNull String line) {
    int hash = line.indexOf(" #");
    if (line.stripLeading().startsWith("#")) return "";
    return hash >= 0 ? line.substring(0, hash) : line;
  }

  private static @NotNull String unquote(@NotNull String text) {
    if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
      return text.substring(1, text.length() - 1);
    }
    return text;
  }
}
