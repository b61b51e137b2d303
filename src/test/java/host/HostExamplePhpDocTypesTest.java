package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Types that PHPDoc tags and the registered type providers give, as doc and complete show them. */
class HostExamplePhpDocTypesTest {
  /**
   * Fails on any exit code but 0 and passes the output as the message, so a failing run shows what
   * the host printed.
   */
  private static String run(String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    return output;
  }

  @Test
  void docShowsTheTypesOfParamAndReturnTags(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("a.php");
    Files.writeString(file, "<?php\nclass Foo {}\n/**\n * Makes a thing.\n * @param Foo $a the foo\n * @param string $b\n * @return Foo\n */\n" +
                            "function make($a, $b) { return $a; }\nmake(new Foo(), 'x');\n");
    // Position 10:2 falls inside the name of the call make(new Foo(), 'x') on the tenth line, not
    // on the declaration.
    String output = run("--project", dir.toString(), "doc", file.toString(), "10:2");
    // The return type from the @return tag follows the signature, linked to the class \Foo.
    assertTrue(output.contains("make</a>($a, $b)</b> <a href='psi_element://\\Foo'>Foo</a>"), output);
    assertTrue(output.contains("<a href='psi_element://\\Foo'>Foo</a></td><td valign=top style=\"padding-right:5px;\"><b>$a</b></td>" +
                               "<td valign=top style=\"padding-right:5px;\">the foo</td>"), output);
    assertTrue(output.contains("string</td><td valign=top style=\"padding-right:5px;\"><b>$b</b>"), output);
  }

  @Test
  void completionKnowsTheElementsThatArrayMapReturns(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("d.php");
    Files.writeString(file, "<?php\nclass Item {\n  public function name(): string { return 'x'; }\n}\n" +
                            "function wrap(array $names) {\n  $items = array_map(function ($n): Item { return new Item(); }, $names);\n  $items[0]->\n}\n");
    String output = run("--project", dir.toString(), "complete", file.toString(), "7:14");
    assertTrue(output.contains("name\tname()"), output);
  }
}
