/*
 * Writes a temporary file locally through the parent transfer and returns its path as seen inside
 * a container, under /opt/<temp dir name>. createFile must run first, because it records the
 * mapping from the host temp directory to that container directory. updateCommand then attaches
 * this mapping to a command; called before createFile, it does nothing.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpSdkLocalFileTransfer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpDockerSdkFileTransfer extends PhpSdkLocalFileTransfer {
  private PathMappingSettings.PathMapping myMapping = null;

  @Override
  public @NotNull String createFile(@NotNull Project project, @NotNull String path, @NotNull String content,
                                    @NotNull String tmpDirName, int timeout) throws ExecutionException, IOException {
    super.createFile(project, path, content, tmpDirName, timeout);
    final String myTempDirectory = "/opt/" + myTempDir.getName();
    myMapping = new PathMappingSettings.PathMapping(myTempDir.getPath(), myTempDirectory);
    final String path2 = PathUtil.toSystemIndependentName(myFile.getPath());
    final String path3 = PathUtil.toSystemIndependentName(myTempDir.getPath());
    // For example, temp dir C:\tmp\abc and file C:\tmp\abc\x.php give the relative part /x.php and
    // the result /opt/abc/x.php.
    final String relPath2Content = StringUtil.trimStart(path2, path3);
    return myTempDirectory + '/' + StringUtil.trimStart(relPath2Content, "/");
  }

  @Override
  public void updateCommand(@NotNull PhpCommandSettings command) {
    if (myMapping != null) {
      command.setAdditionalMapping(myMapping);
    }
  }
}
