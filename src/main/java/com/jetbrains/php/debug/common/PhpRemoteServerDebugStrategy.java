package com.jetbrains.php.debug.common;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.config.servers.PhpServersWorkspaceStateComponent;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debug strategy for a script that runs on a configured server: remote paths are mapped through the server's path mappings, and
 * when the server or a mapping is missing the frame says so with a link that opens the servers or the mappings to fix it.
 */
public class PhpRemoteServerDebugStrategy extends PhpDebugStrategy {
  @NotNull private final Project myProject;
  @NotNull private final String myServerName;

  public PhpRemoteServerDebugStrategy(@NotNull Project project, @NotNull String serverName) {
    myProject = project;
    myServerName = serverName;
  }

  @NotNull
  public String getServerName() {
    return myServerName;
  }

  @Nullable
  private PhpServer findServer() {
    for (PhpServer server : PhpServersWorkspaceStateComponent.getInstance(myProject).getServers()) {
      if (myServerName.equals(server.getName())) {
        return server;
      }
    }
    return null;
  }

  /**
   * Looked up on each call, so that mappings edited during the session take effect; null while no server has the name.
   */
  @Nullable
  @Override
  public PhpPathMapper getPathMapper() {
    PhpServer server = findServer();
    return server == null ? null : PhpPathMapper.create(server);
  }

  @Override
  public void onCannotFindPathMapper(@NotNull XCompositeNode node, @NotNull Runnable reloader) {
    node.setErrorMessage(PhpBundle.message("RunConfigurationEditor.error.server.is.not.exist", myServerName) + "\n", new PhpEditServersHyperlink(myProject, reloader));
  }

  @Override
  public void onCannotFindLocalPath(@NotNull XCompositeNode node, @NotNull String remoteFilePath, Runnable reloader) {
    node.setErrorMessage(PhpBundle.message("debug.process.cannot.find.file", remoteFilePath) + "\n",
                         new PhpEditMappingsHyperlink(myProject, myServerName, remoteFilePath, reloader));
  }

  @Override
  public void onCannotFindLocalFile(@NotNull XCompositeNode node, @NotNull String remoteFilePath, @NotNull String localPath, Runnable reloader) {
    node.setErrorMessage(PhpBundle.message("debug.process.cannot.find.local.file", remoteFilePath, localPath) + "\n",
                         new PhpEditMappingsHyperlink(myProject, myServerName, remoteFilePath, reloader));
  }

  @Override
  public void onScriptOutsideProject(@NotNull XCompositeNode node, @NotNull String remoteFilePath, @NotNull VirtualFile localFile,
                                     @NotNull Runnable reloader) {
    node.setErrorMessage(PhpBundle.message("debug.process.script.outside.project", localFile.getPath()) + "\n",
                         new PhpEditMappingsHyperlink(myProject, myServerName, remoteFilePath, reloader));
  }
}
