// Stand-in for the web deployment plug-in's PublishConfig: a project's deployment path mappings, by server id.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class PublishConfig {
  private final Map<String, List<DeploymentPathMapping>> myMappings = new HashMap<>();
  private final Map<String, List<String>> myExcludedPaths = new HashMap<>();
  private PromptOnRemoteOverwrite myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.NEVER;
  private String myExcludeMask = String.join(";", DEFAULT_EXCLUDES);

  /** File names that are never uploaded. */
  public static final String[] DEFAULT_EXCLUDES = {".svn", ".cvs", ".idea", ".DS_Store", ".git", ".hg"};

  /** When a file on the server that is newer than the local one is overwritten without asking. */
  public enum PromptOnRemoteOverwrite { NEVER, CHECK_TIMESTAMP, CHECK_CONTENT }

  public PromptOnRemoteOverwrite getPromptOnRemoteOverwrite() { return myPromptOnRemoteOverwrite; }

  public void setPromptOnRemoteOverwrite(@NotNull PromptOnRemoteOverwrite prompt) { myPromptOnRemoteOverwrite = prompt; }

  public @NotNull String getExcludeMask() { return myExcludeMask; }

  public void setExcludeMask(@NotNull String mask) { myExcludeMask = mask; }

  /** Whether the file name matches one of the ';'-separated masks (with * and ? wildcards). */
  public boolean isExcludedName(@NotNull String name) {
    for (String mask : myExcludeMask.split(";")) {
      if (mask.isBlank()) continue;
      String regex = mask.trim().replace(".", "\\.").replace("*", ".*").replace("?", ".");
      if (name.matches(regex)) return true;
    }
    return false;
  }

  public synchronized @NotNull List<String> getExcludedPaths(@NotNull String serverId) { return new ArrayList<>(myExcludedPaths.getOrDefault(serverId, List.of())); }

  public synchronized void setExcludedPaths(@NotNull String serverId, @NotNull List<String> paths) { myExcludedPaths.put(serverId, new ArrayList<>(paths)); }

  public PublishConfig(@NotNull Project project) { }

  public static @NotNull PublishConfig getInstance(@NotNull Project project) {
    return project.getService(PublishConfig.class);
  }

  public synchronized @NotNull List<DeploymentPathMapping> getPathMappings(@NotNull String serverId) {
    return new ArrayList<>(myMappings.getOrDefault(serverId, List.of()));
  }

  public synchronized void setPathMappings(@NotNull String serverId, @NotNull List<DeploymentPathMapping> mappings) {
    myMappings.put(serverId, new ArrayList<>(mappings));
  }

  /** The mapping of the server whose deploy path holds the server path most closely (the longest deploy path), with the remainder. */
  public synchronized @NotNull Pair<DeploymentPathMapping, String> getNearestMappingDeploy2Local(@NotNull WebServerConfig.RemotePath path,
                                                                                                 boolean ignoreEmptyPaths,
                                                                                                 @NotNull WebServerConfig server) {
    DeploymentPathMapping best = null;
    String bestRemainder = null;
    for (DeploymentPathMapping mapping : myMappings.getOrDefault(server.getId(), List.of())) {
      if (ignoreEmptyPaths && (mapping.getDeployPath().isEmpty() || mapping.getLocalPath().isEmpty())) continue;
      String remainder = DeploymentPathUtils.getPathRemainder(mapping.getDeployPath(), path.path, false);
      if (remainder != null && (best == null || mapping.getDeployPath().length() > best.getDeployPath().length())) {
        best = mapping;
        bestRemainder = remainder;
      }
    }
    return Pair.create(best, bestRemainder);
  }
}
