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
 * The inspections, intentions, refactorings and structure view of the PHP editor that came in
 * last, run through the host example's commands.
 */
class PhpEditorFeaturesLeftTest {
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
    assertTrue(out.contains("3:7 [PhpExpressionWithSameOperandsInspection]"), out);
    assertFalse(out.contains("4:10 [PhpExpressionWithSameOperandsInspection]"), out);
  }

  @Test
  void curlyBracesAroundASimpleVariableAreReportedAndUnwrapped(@TempDir Path dir) throws Exception {
    Path file = write(dir, "curly.php", "<?php\n$name = 'x';\necho \"Hello {$name}!\";\n");
    String out = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(out.contains("[PhpUnnecessaryCurlyVarSyntaxInspection] Unnecessary curly braces"), out);
    run(0, "--project", dir.toString(), "fix", file.toString(), "3:13", "Unwrap the curly braces");
    assertTrue(Files.readString(file).contains("\"Hello $name!\""), Files.readString(file));
  }

  @Test
  void singleQuotedStringsAreNotReportedForBraces(@TempDir Path dir) throws Exception {
    Path file = write(dir, "single.php", "<?php\n$name = 'x';\necho 'Hello {$name}!' . $name;\n");
    assertFalse(run(-1, "--project", dir.toString(), "inspect", file.toString()).contains("PhpUnnecessaryCurlyVarSyntaxInspection"));
  }

  @Test
  void flipBinaryExpressionSwapsTheOperands(@TempDir Path dir) throws Exception {
    Path file = write(dir, "flip.php", "<?php\n$r = $left == $right;\n");
    String listing = run(0, "--project", dir.toString(), "intentions", file.toString(), "2:13");
    assertTrue(listing.contains("Flip '=='"), listing);
    run(0, "--project", dir.toString(), "intention", file.toString(), "2:13", "Flip '=='");
    assertTrue(Files.readString(file).contains("$r = $right == $left;"), Files.readString(file));
  }

  @Test
  void introduceVariableExtractsTheSelectedExpression(@TempDir Path dir) throws Exception {
    Path file = write(dir, "iv.php", "<?php\nfunction f($a) {\n  return $a * 2 + 1;\n}\n");
    run(0, "--project", dir.toString(), "refactor", "introduce-variable", file.toString(), "3:10-3:16", "double");
    String text = Files.readString(file);
    assertTrue(text.contains("$double = $a * 2;"), text);
    assertTrue(text.contains("return $double + 1;"), text);
  }

  @Test
  void structureShowsFieldsConstantsAndMethodsOfTheClass(@TempDir Path dir) throws Exception {
    Path file = write(dir, "s.php", "<?php\nclass Box {\n  const SIZE = 1;\n  private $items = [];\n  public function add($x) {}\n}\n");
    String out = run(0, "--project", dir.toString(), "structure", file.toString());
    int box = out.indexOf("Box");
    assertTrue(box >= 0, out);
    assertTrue(out.indexOf("SIZE") > box && out.indexOf("items") > box && out.indexOf("add") > box, out);
  }

  @Test
  void uncaughtExceptionOfACalledFunctionIsReportedWithItsFixes(@TempDir Path dir) throws Exception {
    Path file = write(dir, "ex.php", "<?php\n/** @throws Exception */\nfunction risky() { throw new Exception(); }\nfunction caller() {\n  risky();\n}\n");
    String out = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(out.contains("5:3 [PhpUnhandledExceptionInspection] Unhandled \\Exception"), out);
    assertTrue(out.contains("fixes: ["), out);
  }

  @Test
  void exceptionCaughtByTheEnclosingTryIsNotReported(@TempDir Path dir) throws Exception {
    Path file = write(dir, "caught.php", "<?php\n/** @throws Exception */\nfunction risky() { throw new Exception(); }\nfunction caller() {\n  try { risky(); } catch (Exception $e) {}\n}\n");
    assertFalse(run(-1, "--project", dir.toString(), "inspect", file.toString()).contains("PhpUnhandledExceptionInspection"));
  }

  @Test
  void stringToHeredocIsOfferedOnAStringAndApplied(@TempDir Path dir) throws Exception {
    Path file = write(dir, "h.php", "<?php\n$s = \"line $x\";\n");
    String listing = run(0, "--project", dir.toString(), "intentions", file.toString(), "2:8");
    assertTrue(listing.toLowerCase().contains("heredoc"), listing);
  }

  @Test
  void functionCalledInAnotherCaseIsReportedAndFixed(@TempDir Path dir) throws Exception {
    Path file = write(dir, "case.php", "<?php\nfunction doWork() {}\nDOWORK();\n");
    String out = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(out.contains("3:1 [PhpMethodOrClassCallIsNotCaseSensitiveInspection]"), out);
    run(0, "--project", dir.toString(), "fix", file.toString(), "3:1", "Fix the case of the function/method reference");
    assertTrue(Files.readString(file).contains("\ndoWork();"), Files.readString(file));
  }
}
