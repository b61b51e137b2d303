// Stand-in for the web deployment plug-in's RemoteConnection: an open SFTP file system of a server (Commons VFS over JSch).
package com.jetbrains.plugins.webDeployment.connections;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.jetbrains.annotations.NotNull;

public class RemoteConnection {
  private final FileSystemManager myManager;
  private final String myRootUri;
  private final FileSystemOptions myOptions;
  private final FileObject myRoot;

  RemoteConnection(@NotNull FileSystemManager manager, @NotNull String rootUri, @NotNull FileSystemOptions options) throws FileSystemException {
    myManager = manager;
    myRootUri = rootUri;
    myOptions = options;
    myRoot = manager.resolveFile(rootUri, options);
    // connects now so that a wrong host or key fails here
    myRoot.exists();
  }

  public @NotNull FileObject resolveRoot() { return myRoot; }

  /** The file at that absolute path on the server. */
  public @NotNull FileObject resolveFile(@NotNull String path) throws FileSystemException {
    return myRoot.resolveFile(path.startsWith("/") ? path : "/" + path);
  }

  public @NotNull FileObject resolveFile(@NotNull FileName name) throws FileSystemException { return myManager.resolveFile(name.getURI(), myOptions); }

  /** Closes the server's file system. */
  public void release() { myManager.closeFileSystem(myRoot.getFileSystem()); }

  @Override
  public String toString() { return myRootUri.replaceAll("//[^@/]*@", "//"); }
}
