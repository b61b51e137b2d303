// Stand-in for the IDE platform's DownloadUtil: downloads a URL into a file, replacing the file only once the download is complete.
package com.intellij.platform.templates.github;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class DownloadUtil {
  private DownloadUtil() { }

  public static void downloadAtomically(@Nullable ProgressIndicator indicator, @NotNull String url, @NotNull File outputFile) throws IOException {
    File parent = outputFile.getAbsoluteFile().getParentFile();
    if (parent != null) Files.createDirectories(parent.toPath());
    File temp = File.createTempFile("download.", ".tmp", parent);
    try {
      if (indicator != null) indicator.setText("Downloading " + url);
      try (InputStream in = new URL(url).openStream()) {
        Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      Files.move(temp.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    finally {
      Files.deleteIfExists(temp.toPath());
    }
  }
}
