// Stand-in for the IDE platform's Url: a parsed URL.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Url {
  @NotNull String getPath();

  @Nullable String getScheme();

  @Nullable String getAuthority();

  @Nullable String getParameters();

  boolean isInLocalFileSystem();

  @NotNull String toExternalForm();

  /** The URL without its query and fragment. */
  default @NotNull Url trimParameters() { return this; }

  /** The URL with its escapes decoded. */
  default @NotNull String toDecodedForm() { return toExternalForm(); }
}
