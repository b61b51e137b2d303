// Stand-in for the IDE platform's BootstrapClassLoaderUtil: the class path the product was started with.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BootstrapClassLoaderUtil {
  private BootstrapClassLoaderUtil() { }

  public static @NotNull Collection<Path> getProductClassPath() {
    List<Path> result = new ArrayList<>();
    for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
      if (!entry.isEmpty()) result.add(Path.of(entry));
    }
    return result;
  }
}
