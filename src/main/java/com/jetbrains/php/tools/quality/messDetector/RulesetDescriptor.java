package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;

import java.net.URL;

/**
 * Mutable name and path pair. The no-arg constructor and setters let it be filled in when settings
 * are deserialized.
 */
public class RulesetDescriptor {
  private String name;
  private String originalPath;

  public RulesetDescriptor() {
  }

  public RulesetDescriptor(String originalPath) {
    this.originalPath = originalPath;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return originalPath;
  }

  public void setPath(String path) {
    originalPath = path;
  }

  /**
   * Allows to check whether the path of this ruleset points to a valid file.
   * If interpreter is local, this method checks whether the file exists.
   * It is assumed that a remote path is always valid.
   *
   * @param isRemote if <code>true</code>, this object is considered to be as valid
   * @return <code>true</code> if this object is valid, <code>false</code> otherwise
   */
  public boolean isValid(boolean isRemote) {
    // Remote paths cannot be checked from here, so they are always accepted.
    if (isRemote) {
      return true;
    }
    URL url = VfsUtilCore.convertToURL(VfsUtilCore.pathToUrl(originalPath));
    // For a local path, the ruleset is valid only if the virtual file system can find the file.
    return url != null && VfsUtil.findFileByURL(url) != null;
  }
}
