// Stand-in for the IDE platform's JarFileSystem: the archive file system of entries inside jar files (this host mounts no jar file system).
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem;

public abstract class JarFileSystem extends ArchiveFileSystem {
  public static final String PROTOCOL = "jar";
}
