// Stand-in for the web deployment plug-in's ExecutionContext: what a transfer operation runs in (server, settings, progress, files).
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public interface ExecutionContext {
  PublishConfig getConfig();

  void incCounter(String counterTitle);

  void incBytesTransmitted(long number);

  void console(String text, ConsoleViewContentType contentType);

  boolean isMultipleOperations();

  void setPromptForOverwrite(boolean promptForOverwrite);

  /** Whether the target may be overwritten with the source. */
  boolean promptForOverwrite(@Nullable FileObject source, @NotNull FileObject target) throws IOException;

  ProgressIndicator getProgressIndicator();

  void addAffectedRoot(FileName root, boolean remote);

  boolean isServerSideModification();

  void setServerSideModification(boolean serverSideModification);

  Deployable getServer();

  FileObject findRemoteFile(@NotNull WebServerConfig.RemotePath path, boolean refreshUpRecursively) throws FileSystemException;

  @NotNull FileName findRemoteFileName(@NotNull WebServerConfig.RemotePath path) throws FileSystemException;

  FileObject resolveFileName(@NotNull FileName name, boolean refreshUpRecursively) throws FileSystemException;

  boolean isTolerateSetPermissionsErrors();

  @Nullable Project getProject();

  boolean isCancellable();

  void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor);

  void setCurrentFileFraction(double fraction);

  void setIgnoreOverwritingStrategy(@NotNull IgnoreOverwritingStrategy strategy);

  void increaseFailureCount();

  DeploymentMode getDeploymentMode();

  DeploymentRevisionTracker getRevisionTracker();
}
