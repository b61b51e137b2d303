/*
 * Converts between a web deployment server's settings and PHP path mappings, in both directions.
 * getMappings builds remote roots from the server's root folder plus an optional prefix and pairs
 * each deployment mapping's local path with its full remote path. findLocalPath goes the other
 * way: it strips the server root from a remote path, finds the nearest deploy-to-local mapping and
 * maps through it. The private helpers make leading slashes on root and remote paths agree before
 * any prefix is cut.
 */
package com.jetbrains.php.config.servers;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPathMappingsConverter {
  private static final Logger LOG = Logger.getInstance(PhpPathMappingsConverter.class);

  @NotNull
  public static List<PathMappingSettings.PathMapping> getMappings(@NotNull final Project project,
                                                                  @NotNull final WebServerConfig webConfig,
                                                                  @NotNull final String pathToRoot) {
    final FileTransferConfig transferConfig = webConfig.getFileTransferConfig();
    // The web server's root path is used only when no prefix is given and the access type is
    // MOUNT; in every other case the file transfer root folder is the base.
    final String root = StringUtil.isEmpty(pathToRoot) && transferConfig.getAccessType() == AccessType.MOUNT
                        ? webConfig.getRootPath().path
                        : transferConfig.getRootFolder();

    final String fullPathToRoot;
    // An empty prefix or an empty root means the other value is used alone, trimmed; only when
    // both are present are they joined with '/'.
    if (StringUtil.isEmpty(pathToRoot)) {
      fullPathToRoot = root.trim();
    } else if (StringUtil.isEmpty(root)) {
      fullPathToRoot = pathToRoot.trim();
    } else {
      fullPathToRoot = DeploymentPathUtils.join(pathToRoot.trim(), root.trim(), '/');
    }
    String pathToRootTrimLastSlash = fullPathToRoot;
    // Only one trailing separator is removed, so "/srv/" becomes "/srv" but "/srv//" becomes
    // "/srv/"; this keeps the later join from adding a doubled slash in the common case.
    if (pathToRootTrimLastSlash.endsWith("/") || pathToRootTrimLastSlash.endsWith("\\")) {
      pathToRootTrimLastSlash = pathToRootTrimLastSlash.substring(0, pathToRootTrimLastSlash.length() - 1);
    }

    PublishConfig publishConfig = PublishConfig.getInstance(project);
    final List<DeploymentPathMapping> mappings = publishConfig.getPathMappings(webConfig.getId());
    // The list's capacity is only an upper bound, because mappings with an empty side are dropped
    // below.
    final List<PathMappingSettings.PathMapping> pathMappings = new ArrayList<>(mappings.size());

    for (DeploymentPathMapping mapping : mappings) {
      // A deployment mapping lacking either its local or its deploy path is skipped rather than
      // producing a half-empty PHP mapping.
      if (!StringUtil.isEmpty(mapping.getLocalPath()) && !StringUtil.isEmpty(mapping.getDeployPath())) {
        String fullRemotePath = DeploymentPathUtils.join(pathToRootTrimLastSlash, mapping.getDeployPath(), '/');
        pathMappings.add(new PathMappingSettings.PathMapping(mapping.getLocalPath(), fullRemotePath));
      }
    }

    return pathMappings;
  }

  @Nullable
  public static VirtualFile findLocalFile(@NotNull WebServerConfig.RemotePath path,
                                          @NotNull WebServerConfig server,
                                          @NotNull PublishConfig publishConfig) {
    String localPath = findLocalPath(path, server, publishConfig);
    // An empty or null local path returns null without asking the file system; otherwise the
    // result is null when no such file exists.
    return StringUtil.isEmpty(localPath) ? null : LocalFileSystem.getInstance().findFileByPath(localPath);
  }

  @Nullable
  public static String findLocalPath(@NotNull WebServerConfig.RemotePath path,
                                     @NotNull WebServerConfig server,
                                     @NotNull PublishConfig publishConfig) {
    String root = server.getFileTransferConfig().getRootFolder();
    if (StringUtil.isNotEmpty(root)) {
      // Protocol-based access types need the remainder to start with a slash, so that it matches
      // deploy paths written that way.
      boolean shouldBeRelative = server.getFileTransferConfig().getAccessType().isProtocolBased();
      final String relativePath = getPathRemainder(path.path, root, shouldBeRelative);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Server: " + server.getName() + " root: " + root + ", full path: " + path.path + ", relative: " + relativePath);
      }
      // An empty remainder, such as a path equal to the root itself, falls through to the final
      // null.
      if (StringUtil.isNotEmpty(relativePath)) {
        WebServerConfig.RemotePath relative = new WebServerConfig.RemotePath(relativePath);
        DeploymentPathMapping mapping = publishConfig.getNearestMappingDeploy2Local(relative, false, server).getFirst();
        if (mapping != null) {
          final String remainder = DeploymentPathMapping.getPathRemainderForRemotePath(relative, server, mapping.getDeployPath());
          // A null remainder under the nearest mapping is treated as unconvertible, logged, and
          // yields null instead of a local path.
          if (remainder == null) {
            LOG.warn("Can not convert remote path '" + path.path + "' by '" + server.getName() + "' deployment server");
            return null;
          }
          return mapping.mapToLocalPath(relative, server);
        }
      }
    }
    return null;
  }

  /**
   * Returns the part of remotePath below pathToRoot, prefixed with a slash when shouldBeRelative is set.
   */
  @Nullable
  public static String getPathRemainder(@NotNull String remotePath, @NotNull String pathToRoot, boolean shouldBeRelative) {
    // When the remote path starts with a slash, the root gets one too, so "/var/www/a.php" under
    // root "var/www" is cut against "/var/www".
    if (PhpPathMappingsConverter.isRelative(remotePath)) {
      pathToRoot = ensureRelative(pathToRoot);
    }
    String relativePath = DeploymentPathUtils.getPathRemainder(pathToRoot, remotePath, true);
    return shouldBeRelative && relativePath != null && !relativePath.isEmpty() ? ensureRelative(relativePath) : relativePath;
  }

  @NotNull
  private static String ensureRelative(@NotNull String path) {
    // "a/b" becomes "/a/b"; a path already starting with "/" or "\" is returned unchanged.
    return isRelative(path) ? path : "/" + path;
  }

  private static boolean isRelative(@NotNull String path) {
    return path.startsWith("/") || path.startsWith("\\");
  }
}
