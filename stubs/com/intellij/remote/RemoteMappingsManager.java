// Stand-in for the IDE platform's RemoteMappingsManager: path mappings a project keeps per remote server, by prefix and server id.
package com.intellij.remote;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class RemoteMappingsManager {
  private final Map<String, Mappings> myMappings = new HashMap<>();

  public RemoteMappingsManager(@NotNull Project project) { }

  public static @NotNull RemoteMappingsManager getInstance(@NotNull Project project) { return project.getService(RemoteMappingsManager.class); }

  public synchronized @Nullable Mappings getForServer(@NotNull String prefix, @Nullable String serverId) {
    return myMappings.get(prefix + "/" + serverId);
  }

  public synchronized void setForServer(@NotNull Mappings mappings) {
    myMappings.put(mappings.getPrefix() + "/" + mappings.getServerId(), mappings);
  }

  public static final class Mappings {
    private final String myPrefix;
    private final String myServerId;
    private final PathMappingSettings mySettings;

    public Mappings(@NotNull String prefix, @NotNull String serverId, @NotNull PathMappingSettings settings) {
      myPrefix = prefix;
      myServerId = serverId;
      mySettings = settings;
    }

    public @NotNull String getPrefix() { return myPrefix; }

    public @NotNull String getServerId() { return myServerId; }

    public @NotNull PathMappingSettings getSettings() { return mySettings; }
  }
}
