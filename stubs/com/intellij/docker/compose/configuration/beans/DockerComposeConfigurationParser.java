// Stand-in for the IDE platform's DockerComposeConfigurationParser: reads Compose files into a configuration bean.
package com.intellij.docker.compose.configuration.beans;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the top level of each file (block YAML): a "version" field, a "services" section and its service names. Files given
 * later override the version of earlier ones, as Compose merges them. With neither a version nor a "services" section anywhere
 * the files are of the first format, whose top-level keys are the services.
 */
public final class DockerComposeConfigurationParser {
  private DockerComposeConfigurationParser() {
  }

  public static @NotNull DockerComposeConfigurationParser newInstance() { return new DockerComposeConfigurationParser(); }

  /**
   * Only block-style lines are read, unlike the IDE, which parses the whole YAML; a flow mapping
   * such as "services: {web: {}}" gives no service names here.
   */
  public @NotNull DockerComposeConfiguration parseBean(@NotNull List<String> composeFilePaths) throws IOException {
    if (composeFilePaths.isEmpty()) throw new IOException("No Docker Compose file is given");
    String version = null;
    boolean hasServicesSection = false;
    Set<String> services = new LinkedHashSet<>();
    Set<String> topLevelKeys = new LinkedHashSet<>();
    for (String composeFilePath : composeFilePaths) {
      List<String> lines;
      try {
        lines = Files.readAllLines(Path.of(composeFilePath));
      }
      catch (InvalidPathException e) {
        throw new IOException("Not a file path: " + composeFilePath, e);
      }
      boolean inServices = false;
      int serviceIndent = -1;
      for (String rawLine : lines) {
        String line = stripComment(rawLine);
        if (line.isBlank() || line.startsWith("---") || line.startsWith("...")) continue;
        int indent = line.length() - line.stripLeading().length();
        String text = line.strip();
        int colon = keyEnd(text);
        if (indent == 0) {
          inServices = false;
          if (colon < 0) continue;
          String key = unquote(text.substring(0, colon).strip());
          String value = text.substring(colon + 1).strip();
          if (key.equals("version")) {
            version = unquote(value);
          }
          else if (key.equals("services")) {
            hasServicesSection = true;
            inServices = true;
            serviceIndent = -1;
          }
          else {
            topLevelKeys.add(key);
          }
          continue;
        }
        if (!inServices || colon < 0) continue;
        if (serviceIndent < 0) serviceIndent = indent;
        if (indent == serviceIndent) services.add(unquote(text.substring(0, colon).strip()));
      }
    }
    if (version != null || hasServicesSection) {
      return new DockerComposeConfigurationV2(version == null || version.isEmpty() ? null : version, new ArrayList<>(services));
    }
    return new DockerComposeConfigurationV1(new ArrayList<>(topLevelKeys));
  }

  /** The colon that ends a mapping key: followed by a space or the end of the line. */
  private static int keyEnd(@NotNull String text) {
    if (text.startsWith("-")) return -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == ':' && (i + 1 == text.length() || text.charAt(i + 1) == ' ')) return i;
    }
    return -1;
  }

  private static @NotNull String stripComment(@NotNull String line) {
    if (line.stripLeading().startsWith("#")) return "";
    int hash = line.indexOf(" #");
    return hash >= 0 ? line.substring(0, hash) : line;
  }

  private static @NotNull String unquote(@NotNull String text) {
    if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
      return text.substring(1, text.length() - 1);
    }
    return text;
  }
}
