// Stand-in for the web deployment plug-in's EditRemoteFileAction: copies a server file to a local temporary copy and opens it.
package com.jetbrains.plugins.webDeployment.remoteEdit;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class EditRemoteFileAction {
  private static final Logger LOG = Logger.getInstance(EditRemoteFileAction.class);

  private EditRemoteFileAction() { }

  public static void editRemoteFile(@NotNull Deployable server, @NotNull Project project, @NotNull FileObject remoteFile,
                                    @NotNull RemoteConnection connection, @NotNull String serverName) {
    // Edits stay in the local copy here. The plug-in's remote edit uploads the copy back to the
    // server on save.
    try {
      File local = new File(Files.createTempDirectory("remote-edit").toFile(), remoteFile.getName().getBaseName());
      try (InputStream in = remoteFile.getContent().getInputStream()) {
        Files.copy(in, local.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(local.getPath());
      if (file != null) FileEditorManager.getInstance(project).openFile(file, true);
    }
    catch (Exception e) {
      LOG.warn("Cannot open " + remoteFile.getName().getPath() + " of " + serverName, e);
    }
  }
}
