package com.jetbrains.plugins.remotesdk;

import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The path mappings of a deployment server as pairs of a local folder and the full remote folder it
 * is deployed to (the mapping's deployment path under the server's root folder).
 */
public final class PublishConfigMappingProvider {
  private PublishConfigMappingProvider() { }

  /** One local folder and its folder on the server. */
  public static final class Mapping {
    private final String myLocalRoot;
    private final String myRemoteRoot;

    public Mapping(@NotNull String localRoot, @NotNull String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    public @NotNull String getLocalRoot() { return myLocalRoot; }

    public @NotNull String getRemoteRoot() { return myRemoteRoot; }

    @Override
    public String toString() { return myLocalRoot + " -> " + myRemoteRoot; }
  }

  /** The server's mappings that name a local folder, in their order. */
  public static @NotNull List<Mapping> collectMappings(@NotNull WebServerConfig server, @NotNull PublishConfig publishConfig) {
    List<Mapping> result = new ArrayList<>();
    String root = server.getFileTransferConfig().getRootFolder();
    for (DeploymentPathMapping mapping : publishConfig.getPathMappings(server.getId())) {
      if (mapping.getLocalPath().isEmpty()) continue;
      result.add(new Mapping(mapping.getLocalPath(), joinRemote(root, mapping.getDeployPath())));
    }
    return result;
  }

  private static String joinRemote(String root, String deployPath) {
    if (root.isEmpty()) return deployPath.isEmpty() ? "/" : deployPath;
    String base = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    String rel = deployPath.startsWith("/") ? deployPath.substring(1) : deployPath;
    return rel.isEmpty() ? (base.isEmpty() ? "/" : base) : base + "/" + rel;
  }
}
