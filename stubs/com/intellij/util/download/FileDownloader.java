// Stand-in for the IDE platform's FileDownloader: downloads a set of files into a folder.
package com.intellij.util.download;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

public interface FileDownloader {
  /** The downloaded files, or null when the download failed or was cancelled. */
  @Nullable List<VirtualFile> downloadFilesWithProgress(@Nullable String targetDirectoryPath, @Nullable Project project, @Nullable JComponent parentComponent);
}
