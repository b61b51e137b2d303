// Stand-in for the IDE platform's SftpChannel, over a JSch sftp channel.
package com.intellij.ssh.channels;

import com.intellij.ssh.SftpProgressTracker;
import com.intellij.ssh.SshException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.Closeable;
import java.io.File;

public class SftpChannel implements Closeable {
  private final ChannelSftp myChannel;

  public SftpChannel(ChannelSftp channel) { myChannel = channel; }

  /** Uploads a file (or a directory tree) to base/relativePath on the host. */
  public void uploadFileOrDir(File file, String remoteBase, String relativePath, SftpProgressTracker progress, Object filter, boolean flatten) {
    String target = relativePath.isEmpty() ? remoteBase
                                           : (remoteBase.isEmpty() ? "" : remoteBase.endsWith("/") ? remoteBase : remoteBase + "/") + relativePath;
    if (!target.startsWith("/") && remoteBase.isEmpty()) target = "/" + target;
    if (filter instanceof java.util.function.Predicate<?> predicate && !((java.util.function.Predicate<File>)predicate).test(file)) return;
    try {
      if (file.isDirectory()) {
        try { myChannel.mkdir(target); } catch (SftpException ignored) { }
        File[] children = file.listFiles();
        if (children != null) for (File child : children) uploadFileOrDir(child, target, child.getName(), progress, filter, flatten);
      }
      else {
        myChannel.put(file.getPath(), target, monitor(progress), ChannelSftp.OVERWRITE);
        if (progress != null) progress.onFileCopied(file);
      }
    }
    catch (SftpException e) {
      throw new SshException("SFTP upload of " + file + " to " + target + " failed: " + e.getMessage(), e);
    }
  }

  public void uploadFileOrDir(File file, String remoteBase, String relativePath) {
    uploadFileOrDir(file, remoteBase, relativePath, null, null, false);
  }

  public void downloadFileOrDir(String remotePath, String localPath) {
    try {
      myChannel.get(remotePath, localPath);
    }
    catch (SftpException e) {
      throw new SshException("SFTP download of " + remotePath + " failed: " + e.getMessage(), e);
    }
  }

  public SftpRemoteFile file(String remotePath) { return new SftpRemoteFile(myChannel, remotePath); }

  /** The folder the session starts in on the host. */
  public String getHome() {
    try {
      return myChannel.getHome();
    }
    catch (SftpException e) {
      throw new SshException("Cannot read the home folder: " + e.getMessage(), e);
    }
  }

  @Override
  public void close() { myChannel.disconnect(); }

  private static SftpProgressMonitor monitor(SftpProgressTracker progress) {
    if (progress == null) return null;
    return new SftpProgressMonitor() {
      @Override public void init(int op, String src, String dest, long max) { }
      @Override public boolean count(long count) {
        progress.onBytesTransferred(count);
        return !progress.isCanceled();
      }
      @Override public void end() { }
    };
  }
}
