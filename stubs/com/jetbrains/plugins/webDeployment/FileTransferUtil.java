// Stand-in for the web deployment plug-in's FileTransferUtil: reading a file's content over a connection.
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;

public final class FileTransferUtil {
  private FileTransferUtil() { }

  public static byte @NotNull [] getContent(@NotNull FileObject file, @Nullable ProgressIndicator indicator) throws IOException {
    try (InputStream in = file.getContent().getInputStream()) {
      return in.readAllBytes();
    }
  }
}
