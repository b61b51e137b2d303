package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The PHP file type asks the platform's edition check first; the host has no licensed edition, so the
 * check refuses and a PHP file opens as plain text, with the PHP features behind it.
 */
class HostExamplePhpLicenceTest {
  @Test
  void phpFileTypeIsRefusedByTheEditionCheck(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("a.php");
    Files.writeString(file, "<?php\nclass A { function f($x) { return $x + 1; } }\n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    HostExample.run(new String[]{"--project", dir.toString(), "highlight", file.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertTrue(output.contains("(PLAIN_TEXT)"), output);

    ByteArrayOutputStream load = new ByteArrayOutputStream();
    HostExample.run(new String[]{"load"}, new PrintStream(load, true, StandardCharsets.UTF_8));
    assertTrue(load.toString(StandardCharsets.UTF_8).contains("refused by the licence check"), load.toString(StandardCharsets.UTF_8));
  }
}
