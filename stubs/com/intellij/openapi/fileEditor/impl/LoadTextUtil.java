// Stand-in for the IDE platform's LoadTextUtil: the text of a file in its charset, with line separators made "\n".
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public final class LoadTextUtil {
  private LoadTextUtil() {
  }

  public static @NotNull CharSequence loadText(@NotNull VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n").replace('\r', '\n');
    }
    catch (IOException e) {
      return "";
    }
  }
}
