// Stand-in for the IDE platform's ZipUtil (project templates): unpacks a downloaded archive into a folder.
package com.intellij.platform.templates.github;

import com.intellij.openapi.project.Project;
import com.intellij.util.NullableFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {
  private ZipUtil() { }

  /**
   * Unpacks the archive into the folder; a path converter may rename entries (null skips them); with unwrapSingleTopLevelFolder an
   * archive holding one top folder has that folder's content put at the top.
   */
  public static void unzipWithProgressSynchronously(@Nullable Project project, @NotNull String progressTitle, @NotNull File zipArchive,
                                                    @NotNull File extractToDir, @Nullable NullableFunction<? super String, String> pathConvertor,
                                                    boolean unwrapSingleTopLevelFolder) throws GeneratorException {
    // This stub ignores project and progressTitle and unpacks on the calling thread, while the
    // platform's ZipUtil runs the unpacking under a modal progress dialog with that title.
    try (ZipFile zip = new ZipFile(zipArchive)) {
      String topFolder = unwrapSingleTopLevelFolder ? singleTopFolder(zip) : null;
      Path target = extractToDir.toPath().toAbsolutePath().normalize();
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
        ZipEntry entry = entries.nextElement();
        String name = entry.getName();
        if (topFolder != null) {
          name = name.substring(topFolder.length());
          if (name.isEmpty()) continue;
        }
        if (pathConvertor != null) {
          name = pathConvertor.fun(name);
          if (name == null) continue;
        }
        Path out = target.resolve(name).normalize();
        if (!out.startsWith(target)) throw new GeneratorException("Archive entry outside the target folder: " + entry.getName());
        if (entry.isDirectory()) {
          Files.createDirectories(out);
        }
        else {
          Files.createDirectories(out.getParent());
          try (java.io.InputStream in = zip.getInputStream(entry)) {
            Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
    catch (IOException e) {
      throw new GeneratorException("Cannot unzip " + zipArchive + ": " + e.getMessage(), e);
    }
  }

  private static @Nullable String singleTopFolder(@NotNull ZipFile zip) {
    String top = null;
    for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
      String name = entries.nextElement().getName();
      int slash = name.indexOf('/');
      if (slash < 0) return null;
      String first = name.substring(0, slash + 1);
      if (top == null) top = first;
      else if (!top.equals(first)) return null;
    }
    return top;
  }
}
