// Stand-in for the web deployment plug-in's WebServerConfig: a deployment server and its paths.
package com.jetbrains.plugins.webDeployment.config;

import org.jetbrains.annotations.NotNull;

public class WebServerConfig {
  private final String myId;
  private String myName;
  private final FileTransferConfig myFileTransferConfig;
  private final RemotePath myRootPath;

  /** A server: files go to the root folder of the transfer config; the web root is rootPath. */
  public WebServerConfig(@NotNull String id, @NotNull String name, @NotNull FileTransferConfig fileTransferConfig, @NotNull String rootPath) {
    myId = id;
    myName = name;
    myFileTransferConfig = fileTransferConfig;
    myRootPath = new RemotePath(rootPath);
  }

  /** A new SFTP server with that id and no name yet. */
  public WebServerConfig(@NotNull String id) { this(id, "", new FileTransferConfig(AccessType.SFTP, "/"), "/"); }

  /** A fresh id for a new server. */
  public static @NotNull String getNextId() { return java.util.UUID.randomUUID().toString(); }

  public void setName(@NotNull String name) { myName = name; }

  /** The SSH entry the server's SFTP transfer goes through, or null. */
  public @org.jetbrains.annotations.Nullable com.intellij.ssh.config.unified.SshConfig findSshConfig(
    @org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project) {
    return myFileTransferConfig.getSshConfig();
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
