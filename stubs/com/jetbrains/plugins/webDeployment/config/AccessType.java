// Stand-in for the web deployment plug-in's AccessType: how files reach a deployment server.
package com.jetbrains.plugins.webDeployment.config;

public enum AccessType {
  FTP(true), SFTP(true), FTPS(true), WEBDAV(true), MOUNT(false), LOCAL(false);

  private final boolean myProtocolBased;

  AccessType(boolean protocolBased) { myProtocolBased = protocolBased; }

  /** Whether files are transferred by a network protocol (paths are then relative to the server's root). */
  public boolean isProtocolBased() { return myProtocolBased; }

  /** The name shown for the access type, e.g. "SFTP". */
  public String getTitle() { return this == MOUNT ? "Mounted folder" : this == LOCAL ? "Local or mounted folder" : name(); }
}
