package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
    // The exit code is not checked here; the refused file type shows as PLAIN_TEXT in the
    // highlight output.
    HostExample.run(new String[]{"--project", dir.toString(), "highlight", file.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertTrue(output.contains("(PLAIN_TEXT)"), output);
    ByteArrayOutputStream quality = new ByteArrayOutputStream();
    // Exit code 2 with this single line is all the quality command gives when the file cannot be
    // opened as PHP.
    assertEquals(2, HostExample.run(new String[]{"--project", dir.toString(), "quality", "phpcs", file.toString()}, new PrintStream(quality, true, StandardCharsets.UTF_8)));
    assertEquals("cannot open " + file + "\n", quality.toString(StandardCharsets.UTF_8));

    Path site = Files.createDirectory(dir.resolve("site"));
    Files.writeString(site.resolve("hello.php"), "<?php echo 'from ' . 'PHP';\n");
    ByteArrayOutputStream served = new ByteArrayOutputStream();
    // serve takes the site folder and script, with no --project; the script is refused before it
    // runs.
    HostExample.run(new String[]{"serve", site.toString(), "hello.php"}, new PrintStream(served, true, StandardCharsets.UTF_8));
    assertTrue(served.toString(StandardCharsets.UTF_8).contains("hello.php: not run: the licence check refused the PHP file type"), served.toString(StandardCharsets.UTF_8));

    // a template command that reaches the PHP file type stops at the check with one line
    Path twig = Files.writeString(dir.resolve("a.twig"), "{% if a %}\n<p>{{ a }}</p>\n{% endif %}\n");
    ByteArrayOutputStream format = new ByteArrayOutputStream();
    // The format command reaches the PHP file type through the template and exits with 1, printing
    // only the check's exception.
    assertEquals(1, HostExample.run(new String[]{"--project", dir.toString(), "format", twig.toString()}, new PrintStream(format, true, StandardCharsets.UTF_8)));
    assertEquals("stopped at the licence check: java.lang.IllegalStateException: This plug-in needs a licensed edition of the IDE platform; none is present\n",
                 format.toString(StandardCharsets.UTF_8));

    // enabling Drupal support reaches the PHP file type: the run stops there and writes none of the settings it changed
    Path module = Files.createDirectory(dir.resolve("mymod"));
    Files.writeString(module.resolve("mymod.info.yml"), "name: My module\ntype: module\ncore: 8.x\n");
    ByteArrayOutputStream drupal = new ByteArrayOutputStream();
    // Earlier lines of the startup output may vary; only the last line is fixed.
    assertEquals(1, HostExample.run(new String[]{"--project", module.toString(), "startup", "Enable"}, new PrintStream(drupal, true, StandardCharsets.UTF_8)));
    assertTrue(drupal.toString(StandardCharsets.UTF_8).endsWith("\nstopped at the licence check: java.lang.IllegalStateException: This plug-in needs a licensed edition of the IDE platform; none is present\n"),
               drupal.toString(StandardCharsets.UTF_8));
    // No workspace.xml means the settings that Enable changed were not saved before the stop.
    assertFalse(Files.exists(module.resolve(".idea/workspace.xml")));

    ByteArrayOutputStream load = new ByteArrayOutputStream();
    HostExample.run(new String[]{"load"}, new PrintStream(load, true, StandardCharsets.UTF_8));
    assertTrue(load.toString(StandardCharsets.UTF_8).contains("refused by the licence check"), load.toString(StandardCharsets.UTF_8));
  }
}
