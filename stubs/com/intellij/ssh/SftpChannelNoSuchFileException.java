// Stand-in for the IDE platform's SftpChannelNoSuchFileException (the remote path does not exist).
package com.intellij.ssh;

public class SftpChannelNoSuchFileException extends SshException {
  public SftpChannelNoSuchFileException(String path) { super("No such file: " + path); }
}
