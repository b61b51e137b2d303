/*
 * Translates file paths between local and remote locations using a list of root-to-root mappings.
 * Each direction splits the path into an array of parts with the inherited getPath, picks the
 * mapping whose root is the longest matching prefix, strips that root and joins the rest onto the
 * other side's root. getLocalFile also tries every mapping that shares the winning remote root,
 * checking the local file system and then the phar file system. It returns the first existing
 * file. The mappings are fixed at construction, and the fallback is a single "/" to "/" mapping.
 */
package com.jetbrains.php.util.pathmapper;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.debug.mapping.PhpLocalPathFixer;
import com.jetbrains.php.phar.PharFileSystem;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemotePathMapper extends PhpPathMapper {

  /**
   * Root-to-root mapping used by the no-argument constructor and by servers with path mappings
   * switched off.
   */
  public static final List<PathMapping> LOCAL_MAPPINGS = Collections.singletonList(new PathMapping("/", "/"));
  /**
   * Held as passed in. List order decides ties, because the selection methods replace a candidate
   * only on a strictly longer root.
   */
  final List<? extends PathMapping> myMappings;

  public PhpRemotePathMapper(@NotNull List<? extends PathMapping> mappings) {
    myMappings = mappings;
  }

  public PhpRemotePathMapper(@NotNull PhpServer phpServer) {
    // A server's own mappings are ignored unless its use-mappings flag is set.
    this(phpServer.isUsePathMappings() ? phpServer.getMappings() : LOCAL_MAPPINGS);
  }

  public PhpRemotePathMapper() {
    this(LOCAL_MAPPINGS);
  }

  @Override
  @Nullable
  public String getRemoteFilePath(@NotNull String localFileUrl) {
    // Only the path part of the URL is matched. The result is null when no mapping's local root is
    // a prefix of it.
    String[] localFilePath = getPath(VirtualFileManager.extractPath(localFileUrl));
    final PathMapping properMapping = findProperMappingForLocalPath(localFilePath);
    if (properMapping != null) {
      return createRemoteFilePath(localFilePath, properMapping);
    }
    return null;
  }

  @Override
  @Nullable
  public String getLocalPath(@NotNull String remoteFileUrlOrPath) {
    String[] remoteFilePath = getPath(VirtualFileManager.extractPath(remoteFileUrlOrPath));
    final PathMapping properMapping = findProperMappingForRemotePath(remoteFilePath);
    if (properMapping != null) {
      return createLocalFilePath(remoteFilePath, properMapping);
    }
    return null;
  }
  @Override
  public VirtualFile getLocalFile(@NotNull String remoteFileUrlOrPath) {
    String[] remoteFilePath = getPath(VirtualFileManager.extractPath(remoteFileUrlOrPath));
    final PathMapping properMapping = findProperMappingForRemotePath(remoteFilePath);
    // Several mappings may share one remote root with different local roots, so each is tried in
    // list order until one resolves to an existing file.
    if (properMapping!= null) {
      final List<PathMapping> properMappings = new ArrayList<>();
      for (PathMapping mapping : myMappings) {
        if (properMapping.getRemoteRoot().equals(mapping.getRemoteRoot())) {
          properMappings.add(mapping);
        }
      }
      for (PathMapping mapping : properMappings) {
        final String localFilePath = createLocalFilePath(remoteFilePath, mapping);
        VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(localFilePath);
        if (localFile == null) {
          // Falls back to the phar file system so that paths pointing inside phar archives can
          // also resolve.
          localFile = PharFileSystem.getInstance().findFileByPath(localFilePath);
        }
        if (localFile != null) return localFile;
      }
    }
    return null;
  }

  @NotNull
  private static String createRemoteFilePath(String @NotNull [] localFilePath, @NotNull PathMapping properMapping) {
    // Example: local root /home/u/proj and file /home/u/proj/src/a.php leave the parts src and
    // a.php. With remote root /var/www, these rebuild to /var/www/src/a.php.
    final String[] prefix = PhpStringUtil.subtractFromBegin(localFilePath, getPath(properMapping.getLocalRoot()), false);
    final String[] remotePath = ArrayUtil.mergeArrays(getPath(properMapping.getRemoteRoot()), prefix);
    return createFilePath(remotePath);
  }

  @NotNull
  private static String createLocalFilePath(String @NotNull [] remoteFilePath, @NotNull PathMapping properMapping) {
    final String[] prefix = PhpStringUtil.subtractFromBegin(remoteFilePath, getPath(properMapping.getRemoteRoot()), false);
    final String prefixString = createFilePath(ArrayUtil.mergeArrays(prefix, new String[0]));
    // Unlike the remote side, the local root string is kept as written and only the remainder is
    // rebuilt. The result then goes through PhpLocalPathFixer.
    String localPath = properMapping.getLocalRoot() + prefixString;
    return PhpLocalPathFixer.fixLocalPath(localPath);
  }

  // The mapping with the longest matching remote root wins.
  @Nullable
  private PathMapping findProperMappingForRemotePath(String @NotNull [] remoteFilePath) {
    PathMapping properMapping = null;
    for (PathMapping curMapping : myMappings) {
      final String[] remotePath = getPath(curMapping.getRemoteRoot());
      if (PhpStringUtil.isPrefix(remoteFilePath, remotePath, false)) {
        // The strict comparison keeps the earlier of two mappings whose remote roots have equal
        // part counts.
        if (properMapping == null || getPath(properMapping.getRemoteRoot()).length < remotePath.length) {
          properMapping = curMapping;
        }
      }
    }
    return properMapping;
  }

  // The mapping with the longest matching local root wins.
  @Nullable
  private PathMapping findProperMappingForLocalPath(String @NotNull [] localFilePath) {
    PathMapping properMapping = null;
    for (PathMapping curMapping : myMappings) {
      final String[] localPath = getPath(curMapping.getLocalRoot());
      if (PhpStringUtil.isPrefix(localFilePath, localPath, false)) {
        // As on the remote side, equal-length local roots leave the first match in place.
        if (properMapping == null || getPath(properMapping.getLocalRoot()).length < localPath.length) {
          properMapping = curMapping;
        }
      }
    }
    return properMapping;
  }
}
