// Stand-in for the IDE platform's remote file handle of an SFTP channel.
package com.intellij.ssh.channels;

import com.intellij.ssh.SshException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

public class SftpRemoteFile {
  private final ChannelSftp myChannel;
  private final String myPath;

  SftpRemoteFile(ChannelSftp channel, String path) {
    myChannel = channel;
    myPath = path;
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
