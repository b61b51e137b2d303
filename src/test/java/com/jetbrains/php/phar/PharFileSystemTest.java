package com.jetbrains.php.phar;

import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Archives are made by the real PHP (php-cli) in each of its formats and read back through the phar file system. */
class PharFileSystemTest {
  @TempDir
  static Path dir;
  private final PharFileSystem fs = new PharFileSystem();

  @BeforeAll
  static void makeArchives() throws Exception {
    Files.createDirectories(dir.resolve("src/sub"));
    Files.writeString(dir.resolve("src/index.php"), "<?php echo 'hi';");
    Files.writeString(dir.resolve("src/sub/lib.txt"), "x".repeat(3000));
    String script = "<?php $d = $argv[1];"
                    + "$p = new Phar(\"$d/app.phar\"); $p->buildFromDirectory(\"$d/src\");"
                    + "$g = new Phar(\"$d/gz.phar\"); $g->buildFromDirectory(\"$d/src\"); $g->compressFiles(Phar::GZ);"
                    + "$p->convertToExecutable(Phar::TAR, Phar::GZ, '.phar.tar.gz');"
                    + "$p->convertToExecutable(Phar::ZIP, Phar::NONE, '.phar.zip');";
    Files.writeString(dir.resolve("make.php"), script);
    Process process = new ProcessBuilder("php", "-d", "phar.readonly=0", dir.resolve("make.php").toString(), dir.toString())
      .redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor(), output);
  }

  @Test
  void listsAndReadsEveryFormat() throws IOException {
    for (String name : List.of("app.phar", "gz.phar", "app.phar.tar.gz", "app.phar.zip")) {
      VirtualFile root = fs.findFileByPath(dir.resolve(name).toString());
      assertNotNull(root, name);
      List<String> files = new ArrayList<>();
      collect(root, root.getPath().length() + 1, files);
      assertTrue(files.containsAll(List.of("index.php", "sub/lib.txt")), name + ": " + files);
      VirtualFile lib = fs.findFileByPath(root.getPath() + "/sub/lib.txt");
      assertNotNull(lib, name);
      assertEquals(3000, lib.getLength(), name);
      assertEquals("x".repeat(3000), new String(lib.contentsToByteArray(), StandardCharsets.UTF_8), name);
      assertEquals("<?php echo 'hi';", new String(fs.findFileByPath(root.getPath() + "/index.php").contentsToByteArray(), StandardCharsets.UTF_8));
      assertEquals(dir.resolve(name).toString(), fs.getLocalVirtualFileFor(lib).getPath());
    }
  }

  @Test
  void rejectsPathsThatNameNoPhar() throws IOException {
    Path text = Files.writeString(dir.resolve("notes.txt"), "no archive");
    assertNull(fs.findFileByPath(text.toString()));
    assertNull(fs.findLocalVirtualFileByPath(text.toString()));
    assertNull(fs.findFileByPath(dir.resolve("app.phar") + "/missing.php"));
  }

  @Test
  void brokenPharHasNoEntries() throws IOException {
    Path broken = Files.writeString(dir.resolve("broken.phar"), "<?php echo 1; __HALT_COMPILER(); ?>\n\u0001");
    VirtualFile root = fs.findFileByPath(broken.toString());
    assertNotNull(root);
    assertEquals(0, root.getChildren().length);
  }

  @Test
  void pharListRefusesAFileThatIsNoPhar() throws IOException {
    Path junk = Files.writeString(dir.resolve("fake.phar"), "junk\n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(1, host.HostExample.run(new String[]{"phar-list", junk.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    assertEquals("not a phar archive: " + junk + "\n", bytes.toString(StandardCharsets.UTF_8));
  }

  @Test
  void pharListReadsAnArchiveInAFolderNamedLikeAPhar() throws IOException {
    Path archive = Files.copy(dir.resolve("app.phar"), Files.createDirectories(dir.resolve("tools.phar.d")).resolve("app.phar"));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(0, host.HostExample.run(new String[]{"phar-list", archive.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("sub/lib.txt"), bytes.toString(StandardCharsets.UTF_8));
  }

  @Test
  void fileNameEndsAfterPharExtension() {
    assertEquals(8, PharHandlers.fileNameEndIndex("l/l.phar/resource"));
    assertEquals(11, PharHandlers.fileNameEndIndex("l/l.phar.gz"));
    assertEquals(-1, PharHandlers.fileNameEndIndex("l/l.zip/resource"));
  }

  private static void collect(VirtualFile file, int prefix, List<String> out) {
    for (VirtualFile child : file.getChildren()) {
      if (child.isDirectory()) collect(child, prefix, out);
      else out.add(child.getPath().substring(prefix));
    }
  }
}
