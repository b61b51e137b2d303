/*
 * Static helpers for settings forms. They check whether a text field differs from a stored value,
 * and convert paths between system-independent storage form and the current system's form. They
 * also download one file through the platform download service.
 */
package com.jetbrains.php.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.download.DownloadableFileDescription;
import com.intellij.util.download.DownloadableFileService;
import com.intellij.util.download.FileDownloader;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpConfigurationUtil {
  private PhpConfigurationUtil() {
  }

  /**
   * An empty field counts as null, so an empty field against a null or empty old value is
   * unmodified. A non-empty field is compared exactly, so "a" against null is modified.
   */
  public static boolean isModified(@NotNull JTextField textField, @Nullable String old) {
    String s = StringUtil.nullize(textField.getText());
    if (s == null) {
      return StringUtil.nullize(old) != null;
    }
    else {
      return !s.equals(old);
    }
  }

  public static boolean isModified(@NotNull TextFieldWithBrowseButton textFieldWithBrowseButton, @Nullable String old) {
    return isModified(textFieldWithBrowseButton.getTextField(), old);
  }

  /**
   * Stored paths use forward slashes, and deserializePath turns them back into the current
   * system's separators. Both methods pass null through unchanged.
   */
  public static @Nullable String serializePath(@Nullable String v) {
    return v != null ? FileUtil.toSystemIndependentName(v) : null;
  }

  public static @Nullable String deserializePath(@Nullable String v) {
    return v != null ? FileUtil.toSystemDependentName(v) : null;
  }

  /**
   * Wraps the single URL in one file description and downloads it with a progress UI into
   * targetDir. Returns the first downloaded file, or null when the result list is empty.
   */
  public static @Nullable VirtualFile downloadFile(@Nullable Project project, @Nullable JComponent componentToFocusOnFinish, @Nullable String targetDir, @NotNull String downloadUrl, @NotNull String fileName) {
    DownloadableFileService downloadabler = DownloadableFileService.getInstance();
    DownloadableFileDescription description = downloadabler.createFileDescription(downloadUrl, fileName);
    FileDownloader downloader = downloadabler.createDownloader(Collections.singletonList(description), fileName);
    List<VirtualFile> files = downloader.downloadFilesWithProgress(targetDir, project, componentToFocusOnFinish);
    return ContainerUtil.getFirstItem(files);
  }
}
