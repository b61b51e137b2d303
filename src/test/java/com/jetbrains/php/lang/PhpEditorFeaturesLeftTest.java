package com.jetbrains.php.lang;

import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The inspections and intentions of the PHP editor that came in last, run through the host
 * example's commands.
 */
class PhpEditorFeaturesLeftTest {
  private static final String CURLY = "PhpUnnecessaryCurlyVarSyntaxInspection";

  /**
   * A negative expectedCode skips the exit-code check. Here inspect exits 1 when it reports
   * something, and fix or intention exit 0. The output serves as the failure message.
   */
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    if (expectedCode >= 0) assertEquals(expectedCode, code, out);
    return out;
  }

  private static Path write(Path dir, String name, String text) throws Exception {
    Path file = dir.resolve(name);
    Files.writeString(file, text);
    return file;
  }

  @Test
  void sameOperandsOnBothSidesOfAComparisonAreReported(@TempDir Path dir) throws Exception {
    Path file = write(dir, "same.php", "<?php\nfunction f($a, $b) {\n  if ($a == $a) return $b;\n  return $a == $b;\n}\n");
    String out = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(out.contains(":3:7: [PhpExpressionWithSameOperandsInspection]"), out);
    assertFalse(out.contains(":4:10: [PhpExpressionWithSameOperandsInspection]"), out);
  }

  @Test
  void curlyBracesAroundASimpleVariableAreReportedAndUnwrapped(@TempDir Path dir) throws Exception {
    Path file = write(dir, "curly.php", "<?php\n$name = 'x';\necho \"Hello {$name}!\";\n");
    // The curly-brace inspection is enabled by name here; the other inspections run with the
    // host's own set.
    String out = run(1, "--project", dir.toString(), "inspect", "--enable", CURLY, file.toString());
    assertTrue(out.contains("[PhpUnnecessaryCurlyVarSyntaxInspection] Unnecessary curly braces"), out);
    // 3:13 is the opening brace of {$name}. The quick fix is chosen by its exact text.
    String fixed = run(0, "--project", dir.toString(), "fix", "--enable", CURLY, file.toString(), "3:13", "Unwrap the curly braces");
    assertTrue(fixed.contains("\"Hello $name!\""), fixed);
  }

  @Test
  void singleQuotedStringsAreNotReportedForBraces(@TempDir Path dir) throws Exception {
    Path file = write(dir, "single.php", "<?php\n$name = 'x';\necho 'Hello {$name}!' . $name;\n");
    // The exit code is not checked; only the absence of the inspection name in the output counts.
    assertFalse(run(-1, "--project", dir.toString(), "inspect", "--enable", CURLY, file.toString()).contains(CURLY));
  }

  @Test
  void flipBinaryExpressionSwapsTheOperands(@TempDir Path dir) throws Exception {
    Path file = write(dir, "flip.php", "<?php\n$r = $left == $right;\n");
    // 2:13 is the second character of ==, so the caret sits on the operator.
    String listing = run(0, "--project", dir.toString(), "intentions", file.toString(), "2:13");
    assertTrue(listing.contains("Flip '=='"), listing);
    String flipped = run(0, "--project", dir.toString(), "intention", file.toString(), "2:13", "Flip '=='");
    assertTrue(flipped.contains("$r = $right == $left;"), flipped);
  }

  @Test
  void functionCalledInAnotherCaseIsReportedAndFixed(@TempDir Path dir) throws Exception {
    Path file = write(dir, "case.php", "<?php\nfunction doWork() {}\nDOWORK();\n");
    String out = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(out.contains(":3:1: [PhpMethodOrClassCallIsNotCaseSensitiveInspection]"), out);
    // The fix renames the call to the case of the declaration, doWork.
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:1", "Fix the case of the function/method reference");
    assertTrue(fixed.contains("\ndoWork();"), fixed);
  }
}
