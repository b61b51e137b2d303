// Stand-in for the web deployment plug-in's WebServerConfig: a deployment server and its paths.
package com.jetbrains.plugins.webDeployment.config;

import org.jetbrains.annotations.NotNull;

public class WebServerConfig {
  private final String myId;
  private final String myName;
  private final FileTransferConfig myFileTransferConfig;
  private final RemotePath myRootPath;

  /** A server: files go to the root folder of the transfer config; the web root is rootPath. */
  public WebServerConfig(@NotNull String id, @NotNull String name, @NotNull FileTransferConfig fileTransferConfig, @NotNull String rootPath) {
    myId = id;
    myName = name;
    myFileTransferConfig = fileTransferConfig;
    myRootPath = new RemotePath(rootPath);
  }

  private String myUrl = "";

  public @NotNull String getId() { return myId; }

  /** The web address the server's root folder is served at. */
  public @NotNull String getUrl() { return myUrl; }

  public void setUrl(@NotNull String url) { myUrl = url; }

  public @NotNull String getName() { return myName; }

  public @NotNull FileTransferConfig getFileTransferConfig() { return myFileTransferConfig; }

  /** The folder a mounted (local or shared) server serves. */
  public @NotNull RemotePath getRootPath() { return myRootPath; }

  public static class RemotePath {
    public final String path;

    public RemotePath(@NotNull String path) { this.path = path; }

    @Override
    public String toString() { return path; }
  }
}
