// Stand-in for the IDE platform's remote file handle of an SFTP channel.
package com.intellij.ssh.channels;

import com.intellij.ssh.SshException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

public class SftpRemoteFile implements com.intellij.ssh.RemoteFileObject {
  private final ChannelSftp myChannel;
  private final String myPath;

  SftpRemoteFile(ChannelSftp channel, String path) {
    myChannel = channel;
    myPath = path;
  }

  private com.jcraft.jsch.SftpATTRS statOrNull() {
    try {
      return myChannel.stat(myPath);
    }
    catch (SftpException e) {
      if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) return null;
      throw new SshException("Cannot stat " + myPath + ": " + e.getMessage(), e);
    }
  }

  @Override
  public boolean exists() { return statOrNull() != null; }

  @Override
  public boolean isDir() {
    com.jcraft.jsch.SftpATTRS attrs = statOrNull();
    return attrs != null && attrs.isDir();
  }

  @Override
  public void mkdir() {
    try {
      myChannel.mkdir(myPath);
    }
    catch (SftpException e) {
      throw new SshException("Cannot create " + myPath + ": " + e.getMessage(), e);
    }
  }

  @Override
  public int getPermissions() {
    com.jcraft.jsch.SftpATTRS attrs = statOrNull();
    if (attrs == null) throw new SshException("No such file: " + myPath);
    return attrs.getPermissions() & 07777;
  }

  @Override
  public int getUId() {
    com.jcraft.jsch.SftpATTRS attrs = statOrNull();
    if (attrs == null) throw new SshException("No such file: " + myPath);
    return attrs.getUId();
  }

  /** The last part of the remote path. */
  public String name() {
    String path = myPath.endsWith("/") && myPath.length() > 1 ? myPath.substring(0, myPath.length() - 1) : myPath;
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public long size() {
    try {
      return myChannel.stat(myPath).getSize();
    }
    catch (SftpException e) {
      throw new SshException("Cannot stat " + myPath + ": " + e.getMessage(), e);
    }
  }
}
