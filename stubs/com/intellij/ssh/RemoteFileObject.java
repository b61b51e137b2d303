// Stand-in for the IDE platform's RemoteFileObject: a file on the host seen through SFTP.
package com.intellij.ssh;

public interface RemoteFileObject {
  boolean exists();

  boolean isDir();

  void mkdir();

  /** The permission bits, e.g. 0644. */
  int getPermissions();

  int getUId();
}
