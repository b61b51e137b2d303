// Stand-in for the IDE platform's DownloadableFileDescription: a file to download (its URL and the name to store it under).
package com.intellij.util.download;

import org.jetbrains.annotations.NotNull;

public interface DownloadableFileDescription {
  @NotNull String getDownloadUrl();

  @NotNull String getDefaultFileName();
}
