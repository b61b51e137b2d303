// Stand-in for the IDE platform's FileUtilRt.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;

public final class FileUtilRt {
  private FileUtilRt() { }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    File file = File.createTempFile(prefix, suffix);
    file.deleteOnExit();
    return file;
  }
}
