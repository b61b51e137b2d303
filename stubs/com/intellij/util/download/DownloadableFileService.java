// Stand-in for the IDE platform's DownloadableFileService: makes file descriptions and downloaders. This stand-in downloads over
// plain HTTP(S) and only from the loopback host.
package com.intellij.util.download;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class DownloadableFileService {
  private static final Logger LOG = Logger.getInstance(DownloadableFileService.class);
  private static final DownloadableFileService INSTANCE = new DownloadableFileService();

  public static @NotNull DownloadableFileService getInstance() { return INSTANCE; }

  public @NotNull DownloadableFileDescription createFileDescription(@NotNull String downloadUrl, @NotNull String fileName) {
    return new DownloadableFileDescription() {
      @Override
      public @NotNull String getDownloadUrl() { return downloadUrl; }

      @Override
      public @NotNull String getDefaultFileName() { return fileName; }
    };
  }

  public @NotNull FileDownloader createDownloader(@NotNull List<? extends DownloadableFileDescription> fileDescriptions, @NotNull String presentableDownloadName) {
    return new FileDownloader() {
      @Override
      public @Nullable List<VirtualFile> downloadFilesWithProgress(@Nullable String targetDirectoryPath, @Nullable Project project, @Nullable JComponent parentComponent) {
        try {
          Path dir = targetDirectoryPath != null ? Path.of(targetDirectoryPath) : Files.createTempDirectory("download");
          Files.createDirectories(dir);
          List<VirtualFile> result = new ArrayList<>();
          for (DownloadableFileDescription description : fileDescriptions) {
            URL url = new URL(description.getDownloadUrl());
            if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
              throw new IOException("Downloads are served from the loopback host only: " + url);
            }
            Path target = dir.resolve(description.getDefaultFileName());
            try (InputStream in = url.openStream()) {
              Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
            VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(target.toString());
            if (file != null) result.add(file);
          }
          return result;
        }
        catch (IOException e) {
          LOG.warn("Download of " + presentableDownloadName + " failed: " + e.getMessage());
          return null;
        }
      }
    };
  }
}
