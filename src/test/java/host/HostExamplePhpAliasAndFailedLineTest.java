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

/** PHP jobs of the class alias providers and the PHPUnit failed-line inspection, behind the edition check. */
class HostExamplePhpAliasAndFailedLineTest {
  /**
   * A negative expectedCode skips the exit-code check, for commands whose code is not part of the
   * test.
   */
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    if (expectedCode >= 0) assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void classAliasResolvesThroughTheDeclaration(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("a.php");
    String text = "<?php\nclass Foo {}\nclass_alias('Foo', 'Bar');\n$b = new Bar();\n";
    Files.writeString(file, text);
    // The offset is the first character of "Bar" in "new Bar()". Only a failed resolution is
    // checked here, not the target.
    String output = run(0, "--project", dir.toString(), "goto", file.toString(), String.valueOf(text.indexOf("Bar()")));
    assertFalse(output.contains("cannot resolve"), output);
  }

  @Test
  void joomlaRegisterAliasResolvesThroughTheDeclaration(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("j.php");
    String text = "<?php\nclass JFoo {}\nJLoader::registerAlias('JBar', 'JFoo');\n$b = new JBar();\n";
    Files.writeString(file, text);
    String output = run(0, "--project", dir.toString(), "goto", file.toString(), String.valueOf(text.indexOf("JBar()")));
    assertEquals("j.php:3:1: JLoader::registerAlias('JBar', 'JFoo')\n", output);
  }

  @Test
  void noRecordedFailureNoFailedLineProblem(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("FooTest.php");
    // The assertion would fail if the test were run. The inspection must still stay silent,
    // because no failure has been recorded for this file.
    Files.writeString(file, "<?php\nclass FooTest extends \\PHPUnit\\Framework\\TestCase {\n  public function testA() {\n    $this->assertTrue(false);\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains("[PhpUnitTestFailedLineInspection]"), output);
  }
}
