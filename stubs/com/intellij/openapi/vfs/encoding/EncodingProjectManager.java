// Stand-in for the IDE platform's EncodingProjectManager: the project's default text encoding.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.Charset;

public class EncodingProjectManager {
  private static final EncodingProjectManager INSTANCE = new EncodingProjectManager();

  /**
   * The project is ignored and all projects share one instance. The platform keeps one per
   * project.
   */
  public static @NotNull EncodingProjectManager getInstance(@NotNull Project project) { return INSTANCE; }

  /** The encoding of the running system (file.encoding), which the project uses by default. */
  public @NotNull Charset getDefaultCharset() { return Charset.defaultCharset(); }
}
