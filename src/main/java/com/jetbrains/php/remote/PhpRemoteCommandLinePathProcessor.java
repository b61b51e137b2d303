/*
 * Converts local file paths into paths on a remote PHP interpreter host using the configured path
 * mappings. It also builds the debug strategy and path mapper from those same mappings. A path
 * first goes through the inherited local processing. It is then mapped to the remote side, and its
 * separators are normalised to match the remote path style.
 */
package com.jetbrains.php.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.remote.RemoteFile;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.config.commandLine.PhpLocalCommandLinePathProcessor;
import com.jetbrains.php.debug.common.PhpDebugStrategy;
import com.jetbrains.php.remote.debug.PhpRemoteSshDebugStrategy;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteCommandLinePathProcessor extends PhpLocalCommandLinePathProcessor {
  private final PhpRemoteSdkAdditionalData mySdkAdditionalData;
  private final PathMappingSettings myMappingSettings;

  public PhpRemoteCommandLinePathProcessor(@NotNull PhpRemoteSdkAdditionalData data,
                                           @NotNull PathMappingSettings mappingSettings) {
    mySdkAdditionalData = data;
    myMappingSettings = mappingSettings;
  }

  @NotNull
  @Override
  public String process(@NotNull String localPath) {
    // Mapping runs on the output of super.process, so the mapping rules must match that processed
    // form and not the raw input path.
    String remotePath = myMappingSettings.convertToRemote(super.process(localPath));
    boolean isWindowsPath = RemoteFile.isWindowsPath(remotePath);
    // A remote path judged Windows-style ends with backslash separators; any other remote path
    // ends with forward slashes.
    return isWindowsPath ? FileUtilRt.toSystemDependentName(remotePath, '\\') : FileUtil.toSystemIndependentName(remotePath);
  }

  @Override
  public boolean canProcess(@NotNull String localPath) {
    // Both checks must pass: the base processor must accept the path, and some mapping must be
    // able to replace its local part.
    return super.canProcess(localPath) && myMappingSettings.canReplaceLocal(localPath);
  }

  @Override
  public @NotNull PhpDebugStrategy createDebugStrategy(@NotNull Project project) {
    return new PhpRemoteSshDebugStrategy(project, mySdkAdditionalData, myMappingSettings.getPathMappings());
  }

  @Override
  public @NotNull PhpPathMapper createPathMapper(@NotNull Project project) {
    return PhpPathMapper.create(myMappingSettings.getPathMappings());
  }
}
