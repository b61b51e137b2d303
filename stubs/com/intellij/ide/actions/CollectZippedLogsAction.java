// Stand-in for the IDE platform's log collection: packs the log folder into a zip file.
package com.intellij.ide.actions;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CollectZippedLogsAction {
  private CollectZippedLogsAction() { }

  /** Zips every file under the log folder; [progress] is told each file name. Returns the zip file. */
  public static Path packLogs(Project project, Consumer<String> progress) throws IOException {
    Path logs = Path.of(PathManager.getLogPath());
    Files.createDirectories(logs);
    Path zip = Files.createTempFile("logs-", ".zip");
    List<Path> files;
    try (Stream<Path> walk = Files.walk(logs)) {
      files = walk.filter(Files::isRegularFile).toList();
    }
    try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
      for (Path file : files) {
        String name = logs.relativize(file).toString().replace('\\', '/');
        progress.accept(name);
        zipOut.putNextEntry(new ZipEntry(name));
        Files.copy(file, zipOut);
        zipOut.closeEntry();
      }
    }
    return zip;
  }
}
