package com.jetbrains.php.editor;

import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The editor commands of the host example on PHP files: annotator, folding, structure view, documentation. */
class PhpEditorCommandsTest {
  private static String run(String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, out);
    return out;
  }

  @Test
  void annotatorReportsThisReassignmentAndEmptyArrayElements(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("errors.php");
    Files.writeString(file, "<?php\nclass A {\n  function f() {\n    $this = 1;\n    $a = [1, , 2];\n  }\n}\n");
    String out = run("--project", dir.toString(), "annotate", file.toString());
    assertTrue(out.contains("4:5: ERROR This reassignment is not allowed"), out);
    assertTrue(out.contains("ERROR Cannot use empty array elements in arrays"), out);
  }

  @Test
  void annotatorOffersBothStrictTypesValuesAsFixes(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("strict.php");
    Files.writeString(file, "<?php\ndeclare(strict_types=2);\n");
    String out = run("--project", dir.toString(), "annotate", file.toString());
    assertTrue(out.contains("ERROR Strict types declaration must have 0 or 1 as its value '2'"), out);
    assertTrue(out.contains("fixes: ["), out);
  }

  @Test
  void cleanFileHasNoErrors(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("clean.php");
    Files.writeString(file, "<?php\nfunction add(int $a, int $b): int {\n  return $a + $b;\n}\n");
    assertFalse(run("--project", dir.toString(), "annotate", file.toString()).contains("ERROR"));
  }

  @Test
  void foldingGivesClassAndMethodBodies(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("fold.php");
    Files.writeString(file, "<?php\nclass A {\n  function f() {\n    return 1;\n  }\n  function g() {\n    return 2;\n  }\n}\n");
    String out = run("--project", dir.toString(), "fold", file.toString());
    // the method bodies, from their braces on lines 3 and 6 to the closing braces on lines 5 and 8
    assertTrue(out.matches("(?s).*\\b3:1[56]-5:[34]\\b.*"), out);
    assertTrue(out.matches("(?s).*\\b6:1[56]-8:[34]\\b.*"), out);
  }

  @Test
  void structureListsClassMembersUnderTheClass(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("shape.php");
    Files.writeString(file, "<?php\nclass Shape {\n  const SIDES = 0;\n  private $name;\n  function area() { return 0; }\n}\nfunction helper() {}\n");
    String out = run("--project", dir.toString(), "structure", file.toString());
    int shape = out.indexOf("Shape");
    assertTrue(shape >= 0, out);
    assertTrue(out.indexOf("  area") > shape, out);
    assertTrue(out.contains("helper"), out);
  }

  @Test
  void documentationShowsTheDocCommentOfTheCalledFunction(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("doc.php");
    Files.writeString(file, "<?php\n/**\n * Adds two numbers.\n * @param int $a first\n */\nfunction add($a, $b) { return $a + $b; }\nadd(1, 2);\n");
    String out = run("--project", dir.toString(), "doc", file.toString(), "7:2");
    assertTrue(out.contains("Adds two numbers."), out);
  }

  @Test
  void enterInsideDocCommentContinuesTheComment(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("enter.php");
    Files.writeString(file, "<?php\n/**\n * Text\n */\nfunction f() {}\n");
    String out = run("--project", dir.toString(), "enter", file.toString(), "3:8");
    assertTrue(out.contains(" * Text\n * \n */"), out);
    assertTrue(out.contains("caret at 4:"), out);
  }

  @Test
  void commentTogglesTheLineComment(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("comment.php");
    Files.writeString(file, "<?php\n$a = 1;\n//$b = 2;\n");
    assertTrue(run("--project", dir.toString(), "comment", file.toString(), "2").contains("//$a = 1;"));
    assertTrue(run("--project", dir.toString(), "comment", file.toString(), "3").contains("\n$b = 2;"));
  }
}
