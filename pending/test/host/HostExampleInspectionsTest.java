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

/** The inspection commands of the host example, run on small PHP files through the registered inspections and intentions. */
class HostExampleInspectionsTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  private static Path write(Path dir, String name, String text) throws Exception {
    Path file = dir.resolve(name);
    Files.writeString(file, text);
    return file;
  }

  @Test
  void undefinedVariableIsReportedWithItsPosition(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nfunction f() {\n  return $missing;\n}\n");
    String output = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains(":3:10: [PhpUndefinedVariableInspection]"), output);
  }

  @Test
  void cleanFileHasNoProblems(@TempDir Path dir) throws Exception {
    Path file = write(dir, "clean.php", "<?php\n\nfunction twice(int $x): int {\n  return $x * 2;\n}\n\necho twice(2);\n");
    String output = run(0, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("clean.php: 0 problem(s)"), output);
  }

  @Test
  void noinspectionCommentSuppressesTheInspection(@TempDir Path dir) throws Exception {
    Path file = write(dir, "s.php", "<?php\nfunction f() {\n  /** @noinspection PhpUndefinedVariableInspection */\n  return $missing;\n}\n");
    String output = run(0, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains("[PhpUndefinedVariableInspection]"), output);
  }

  @Test
  void replaceQuotesIsListedOnAStringAndApplied(@TempDir Path dir) throws Exception {
    Path file = write(dir, "q.php", "<?php\necho 'abc';\n");
    String listing = run(0, "--project", dir.toString(), "intentions", file.toString(), "2:8");
    assertTrue(listing.contains("Replace quotes"), listing);
    String changed = run(0, "--project", dir.toString(), "intention", file.toString(), "2:8", "Replace quotes");
    assertTrue(changed.contains("echo \"abc\";"), changed);
  }

  @Test
  void unnecessaryParenthesesAreReportedAndRemoved(@TempDir Path dir) throws Exception {
    Path file = write(dir, "p.php", "<?php\n$b = 1;\n$a = ($b);\necho $a + ($b * 2);\necho ($a + $b) * 2;\n");
    String output = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains(":3:6: [PhpUnnecessaryParenthesesInspection]"), output);
    assertTrue(output.contains(":4:11: [PhpUnnecessaryParenthesesInspection]"), output);
    assertFalse(output.contains(":5:6: [PhpUnnecessaryParenthesesInspection]"), output);
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:6", "Remove unnecessary parentheses");
    assertTrue(fixed.contains("$a = $b;"), fixed);
  }

  @Test
  void unknownFixOrIntentionIsRefused(@TempDir Path dir) throws Exception {
    Path file = write(dir, "u.php", "<?php\necho 1;\n");
    assertTrue(run(1, "--project", dir.toString(), "fix", file.toString(), "2:1", "No such fix").contains("no fix named 'No such fix'"));
    assertTrue(run(1, "--project", dir.toString(), "intention", file.toString(), "2:1", "No such").contains("no intention 'No such'"));
  }

  @Test
  void missingFileIsReported(@TempDir Path dir) {
    assertTrue(run(2, "--project", dir.toString(), "inspect", dir.resolve("absent.php").toString()).contains("no such file"));
  }
}
