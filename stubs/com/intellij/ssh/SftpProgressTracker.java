// Stand-in for the IDE platform's SftpProgressTracker.
package com.intellij.ssh;

import java.io.File;

public interface SftpProgressTracker {
  boolean isCanceled();

  void onFileCopied(File file);

  void onBytesTransferred(long count);
}
