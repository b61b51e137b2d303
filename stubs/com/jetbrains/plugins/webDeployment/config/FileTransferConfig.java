// Stand-in for the web deployment plug-in's FileTransferConfig: how and where files are uploaded to a server.
package com.jetbrains.plugins.webDeployment.config;

import org.jetbrains.annotations.NotNull;

public class FileTransferConfig {
  private final AccessType myAccessType;
  private final String myRootFolder;

  public FileTransferConfig(@NotNull AccessType accessType, @NotNull String rootFolder) {
    myAccessType = accessType;
    myRootFolder = rootFolder;
  }

  public @NotNull AccessType getAccessType() { return myAccessType; }

  public @NotNull String getRootFolder() { return myRootFolder; }
}
