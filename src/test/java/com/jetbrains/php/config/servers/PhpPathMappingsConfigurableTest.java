package com.jetbrains.php.config.servers;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings.PathMapping;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** A server's path mappings shown in the tree table of the project's files, edited and applied back to the server. */
class PhpPathMappingsConfigurableTest {
  private Project project;

  @AfterEach
  void close() {
    if (project != null) ProjectManager.getInstance().closeAndDispose(project);
  }

  /**
   * Depth-first search of the component tree. Returns the first table found, or null if there is
   * none.
   */
  private static PhpPathMappingsTreeTable findTable(Component component) {
    if (component instanceof PhpPathMappingsTreeTable table) return table;
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        PhpPathMappingsTreeTable table = findTable(child);
        if (table != null) return table;
      }
    }
    return null;
  }

  @Test
  void mappingsAreShownEditedAndApplied(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("src"));
    Files.createDirectories(dir.resolve("lib"));
    Files.writeString(dir.resolve("src/index.php"), "<?php\n");
    ApplicationImpl.getOrCreate(false);
    project = ProjectManager.getInstance().loadAndOpenProject(dir);
    // Forward slashes, so this local root matches the project's file paths on Windows.
    String src = dir.resolve("src").toString().replace('\\', '/');
    PhpServer server = new PhpServer("web", "localhost", 80, "Xdebug", List.of(new PathMapping(src, "/var/www/src")), true);

    PhpPathMappingsConfigurable configurable = new PhpPathMappingsConfigurable(project, server);
    PhpPathMappingsTreeTable table = findTable(configurable.createComponent());
    assertNotNull(table);
    // Reset loads the server's mappings into the table. Nothing has been edited yet, so nothing is
    // modified.
    configurable.reset();
    assertFalse(configurable.isModified());
    assertTrue(configurable.isUsePathMappings());

    // the mapped folder shows as a row of the project's tree with its server path
    List<String> rows = new ArrayList<>();
    // Column 0 holds the file and column 1 its server path. Rows that are not files are shown by
    // their text.
    for (int row = 0; row < table.getRowCount(); row++) {
      Object file = table.getValueAt(row, 0);
      rows.add((file instanceof VirtualFile vf ? vf.getName() : String.valueOf(file)) + "=" + table.getValueAt(row, 1));
    }
    assertTrue(rows.contains("src=/var/www/src"), rows.toString());

    VirtualFile lib = LocalFileSystem.getInstance().findFileByPath(dir.resolve("lib").toString());
    // Edits the table's values and gives them back through reset, as an edit in the table would.
    Map<VirtualFile, String> values = table.getValues();
    values.put(lib, "/var/www/lib");
    table.reset(values);
    assertTrue(configurable.isModified());
    // Apply writes both mappings to the server, the old src one and the new lib one.
    configurable.apply();
    assertEquals(2, server.getMappings().size());
    assertTrue(server.getMappings().stream().anyMatch(m -> m.getRemoteRoot().equals("/var/www/lib") && m.getLocalRoot().endsWith("/lib")));

    // a blank server path is no mapping
    values.put(lib, "   ");
    table.reset(values);
    assertEquals(1, configurable.getMappings().size());
    assertTrue(configurable.isModified());
  }
}
