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
  /** Runs the host; an expected code of -1 accepts any exit code (other inspections may report too). */
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    if (expectedCode >= 0) assertEquals(expectedCode, code, output);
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
    assertFalse(output.contains("[PhpUndefined"), output);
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
  void concatenationWithEmptyStringIsReportedAndFixed(@TempDir Path dir) throws Exception {
    Path file = write(dir, "c.php", "<?php\n$b = 1;\n$a = '' . $b;\necho $a;\n");
    String output = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains(":3:6: [PhpConcatenationWithEmptyStringCanBeInlinedInspection]"), output);
    assertTrue(output.contains("(fixes: Remove the concatenation with the empty string)"), output);
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:8", "Remove the concatenation with the empty string");
    assertTrue(fixed.contains("$a = $b;"), fixed);
  }

  @Test
  void unknownFixOrIntentionIsRefused(@TempDir Path dir) throws Exception {
    Path file = write(dir, "u.php", "<?php\necho 1;\n");
    assertTrue(run(1, "--project", dir.toString(), "fix", file.toString(), "2:1", "No such fix").contains("no fix named 'No such fix'"));
    assertTrue(run(1, "--project", dir.toString(), "intention", file.toString(), "2:1", "No such").contains("no intention 'No such'"));
  }

  @Test
  void nullSafeOperatorIsSuggestedWhenEnabledAndApplied(@TempDir Path dir) throws Exception {
    Path file = write(dir, "n.php", "<?php\nfunction f(?Foo $a) {\n  return $a !== null ? $a->bar() : null;\n}\n");
    String plain = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(plain.contains("[PhpNullSafeOperatorCanBeUsedInspection]"), plain);
    String output = run(-1, "--project", dir.toString(), "inspect", "--enable", "PhpNullSafeOperatorCanBeUsedInspection", file.toString());
    assertTrue(output.contains(":3:10: [PhpNullSafeOperatorCanBeUsedInspection]"), output);
    String fixed = run(0, "--project", dir.toString(), "fix", "--enable", "PhpNullSafeOperatorCanBeUsedInspection", file.toString(), "3:10",
                       "Use the nullsafe operator");
    assertTrue(fixed.contains("return $a?->bar();"), fixed);
  }

  @Test
  void concatenatingLoopIsReplacedWithImplode(@TempDir Path dir) throws Exception {
    Path file = write(dir, "i.php", "<?php\nfunction f(array $items) {\n  $s = '';\n  foreach ($items as $item) {\n    $s .= $item;\n  }\n  return $s;\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains(":4:3: [PhpLoopCanBeReplacedWithImplodeInspection]"), output);
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "4:3", "Replace with implode() call");
    assertTrue(fixed.contains("$s = implode('', $items);"), fixed);
    assertFalse(fixed.contains("foreach"), fixed);
  }

  @Test
  void commonTrailingStatementOfIfBranchesIsMovedAfterIt(@TempDir Path dir) throws Exception {
    Path file = write(dir, "c.php", "<?php\nfunction f($c) {\n  if ($c) {\n    a();\n    done();\n  } else {\n    b();\n    done();\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains(":3:3: [PhpIfWithCommonPartsInspection]"), output);
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:3", "Extract common parts of 'if'");
    assertEquals(1, fixed.split("done\\(\\);", -1).length - 1, fixed);
    assertTrue(fixed.indexOf("done();") > fixed.lastIndexOf("b();"), fixed);
  }

  @Test
  void commonLeadingStatementUsedByTheConditionIsNotReported(@TempDir Path dir) throws Exception {
    Path file = write(dir, "d.php", "<?php\nfunction f($c) {\n  if ($c) {\n    $c = 1;\n    a();\n  } else {\n    $c = 1;\n    b();\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains("[PhpIfWithCommonPartsInspection]"), output);
  }

  @Test
  void privateFieldWrittenBeforeEveryReadInOneMethodCanBeLocal(@TempDir Path dir) throws Exception {
    Path file = write(dir, "p.php", "<?php\nclass A {\n  private $tmp;\n  public function f() {\n    $this->tmp = 1;\n    return $this->tmp;\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains(":3:11: [PhpPrivateFieldCanBeLocalVariableInspection]"), output);
    Path kept = write(dir, "q.php", "<?php\nclass B {\n  private $count;\n  public function f() {\n    return $this->count;\n  }\n  public function g() {\n    $this->count = 1;\n  }\n}\n");
    String keptOutput = run(-1, "--project", dir.toString(), "inspect", kept.toString());
    assertFalse(keptOutput.contains("[PhpPrivateFieldCanBeLocalVariableInspection]"), keptOutput);
  }

  @Test
  void missingFileIsReported(@TempDir Path dir) {
    assertTrue(run(2, "--project", dir.toString(), "inspect", dir.resolve("absent.php").toString()).contains("no such file"));
  }
}
