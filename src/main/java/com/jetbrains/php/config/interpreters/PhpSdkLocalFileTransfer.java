/*
 * Writes the file into a new temporary directory on local disk and keeps the file and directory in
 * fields, so delete must be called on the same instance that created them. Each createFile
 * overwrites those fields, so delete removes only the latest file.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.php.PhpBundle;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpSdkLocalFileTransfer extends PhpSdkFileTransfer {

  private static final Logger LOG = Logger.getInstance(PhpSdkLocalFileTransfer.class);

  protected File myTempDir;
  protected File myFile;

  @Override
  @NotNull
  public String createFile(@NotNull Project project,
                           @NotNull String locText,
                           @NotNull String fileText,
                           @NotNull String tmpDirName, int executionTimeout)
    throws ExecutionException, IOException {
    // Makes a new directory named with the tmpDirName prefix. locText is converted to system
    // separators and appended to the directory path.
    myTempDir = FileUtil.createTempDirectory(tmpDirName, "");
    myFile = new File(myTempDir.getPath() + File.separator + FileUtil.toSystemDependentName(locText));
    FileUtil.writeToFile(myFile, fileText);
    return myFile.getPath();
  }

  @Override
  public void delete(@NotNull Project project, int executionTimeout, boolean deleteDir) throws ExecutionException {
    // Calling delete before any createFile fails with an ExecutionException.
    if (myFile == null) {
      throw new ExecutionException(PhpBundle.message("can.not.delete.temporary.file.because.it.was.not.created"));
    }
    String path = myFile.getPath();
    boolean isDeleted = myFile.delete();
    // The directory is removed whenever deleteDir is set, even if the file delete failed. A failed
    // file delete is only logged as a warning.
    if (deleteDir) {
      FileUtil.delete(myTempDir);
    }
    if (!isDeleted) {
      LOG.warn("Failed to deleted file: " + path);
    }
  }
}
