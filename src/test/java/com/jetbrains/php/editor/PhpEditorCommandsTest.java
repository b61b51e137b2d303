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

/**
 * The editor commands of the host example on PHP files: annotator, folding, structure view, documentation, go to declaration,
 * Enter, line comments, typing, TODO items and injections.
 */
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
  void overridingAMethodOrFieldIsNoDuplicateButTwoInOneClassAre(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("dup.php");
    Files.writeString(file, "<?php\nclass B { protected $f; protected function code() {} }\n"
                            + "class C extends B { protected $f; protected function code() {} }\nclass D { function a() {} function a() {} }\n");
    String out = run("--project", dir.toString(), "annotate", file.toString());
    assertEquals(1, out.split(" ERROR ", -1).length - 1, out);
    assertTrue(out.contains("4:36: ERROR A method with the same name is already defined in this class 'a'"), out);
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
    // the method bodies, from after their opening braces on lines 3 and 6 to their closing braces on lines 5 and 8
    assertTrue(out.contains("3:17-5:3 \"...\""), out);
    assertTrue(out.contains("6:17-8:3 \"...\""), out);
  }

  @Test
  void foldingGivesAClassWithItsBraceOnTheNextLineBraces(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("fold.php");
    Files.writeString(file, "<?php\nclass B\n{\n  private $x;\n}\n");
    assertTrue(run("--project", dir.toString(), "fold", file.toString()).contains("2:8-5:2 \"{...}\""));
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
    Files.writeString(file, "<?php\nnamespace App;\nclass N {}\n/**\n * Adds two numbers.\n * @param int $a first\n * @param float $b second\n */\nfunction add($a, N $b) { return $a; }\nadd(1, 2);\n");
    String out = run("--project", dir.toString(), "doc", file.toString(), "10:2");
    assertTrue(out.contains("Adds two numbers."), out);
    // the declared type differs from the documented one: the row takes the type from the signature and the description from the tag
    assertTrue(out.contains("<a href='psi_element://\\App\\N'>N</a></td><td valign=top style=\"padding-right:5px;\"><b>$b</b></td><td valign=top style=\"padding-right:5px;\">second</td>"), out);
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
    Files.writeString(file, "<?php\n$a = 1;\n//$b = 2;\nif ($a) {\n  $c = 3;\n}\n?>\n<p>x</p>\n");
    assertTrue(run("--project", dir.toString(), "comment", file.toString(), "2").contains("//$a = 1;"));
    assertTrue(run("--project", dir.toString(), "comment", file.toString(), "3").contains("\n$b = 2;"));
    // through the PHP commenter, at the first column (the code style default)
    assertTrue(run("--project", dir.toString(), "comment", file.toString(), "5").contains("\n//  $c = 3;\n"));
    // the HTML around the code takes the HTML comment
    assertTrue(run("--project", dir.toString(), "comment", file.toString(), "8").endsWith("?>\n<!--<p>x</p>-->\n"));
  }

  @Test
  void commentingTheLastBlankLineWithASpaceAfterTheSlashes(@TempDir Path dir) throws Exception {
    Files.writeString(Files.createDirectories(dir.resolve(".idea/codeStyles")).resolve("Project.xml"),
                      "<component name=\"ProjectCodeStyleConfiguration\"><code_scheme name=\"Project\" version=\"173\"><codeStyleSettings "
                      + "language=\"PHP\"><option name=\"LINE_COMMENT_ADD_SPACE\" value=\"true\" /></codeStyleSettings></code_scheme></component>");
    Path file = dir.resolve("last.php");
    Files.writeString(file, "<?php\n$a = 1;\n  ");
    assertTrue(run("--project", dir.toString(), "comment", file.toString(), "3").startsWith("<?php\n$a = 1;\n//  "));
  }

  @Test
  void enterIndentsTheNewLineAsANewChildOfTheBlockAroundIt(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("brace.php");
    Files.writeString(file, "<?php\nnamespace N;\nclass A {\n    function f() {\n        return 1;\n    }\n}\n");
    String out = run("--project", dir.toString(), "enter", file.toString(), "4:19");
    assertTrue(out.endsWith("    function f() {\n        \n        return 1;\n    }\n}\ncaret at 5:9\n"), out);
    // the statements of a namespace without braces are not indented
    out = run("--project", dir.toString(), "enter", file.toString(), "2:13");
    assertTrue(out.startsWith("<?php\nnamespace N;\n\nclass A {\n") && out.endsWith("caret at 3:1\n"), out);
  }

  @Test
  void enterAtTheEndOfALineCommentDoesNotContinueIt(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("note.php");
    Files.writeString(file, "<?php\n// note\n$a = 1;\n");
    // a line comment ends before its line break, so the caret at the line's end is at the comment's end
    assertTrue(run("--project", dir.toString(), "enter", file.toString(), "2:8").startsWith("<?php\n// note\n\n$a = 1;\n"));
  }

  @Test
  void gotoResolvesAMethodCallToTheMethod(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("go.php");
    String text = "<?php\nnamespace App;\nclass A {\n  function run() {}\n}\n(new A())->run();\n";
    Files.writeString(file, text);
    String out = run("--project", dir.toString(), "goto", file.toString(), String.valueOf(text.lastIndexOf("run")));
    assertEquals("go.php:4:3: function run() {}\n", out);
  }

  @Test
  void gotoAndDocOfAClassDeclaredInTwoFiles(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("a.php"), "<?php\n/** First. */\nclass Dup {}\n");
    Files.writeString(dir.resolve("b.php"), "<?php\n/** Second. */\nclass Dup {}\n");
    Path file = Files.writeString(dir.resolve("use.php"), "<?php\nnew Dup();\n");
    String out = run("--project", dir.toString(), "goto", file.toString(), "12");
    assertTrue(out.contains("a.php:3:1: class Dup {}\n") && out.contains("b.php:3:1: class Dup {}\n"), out);
    assertTrue(run("--project", dir.toString(), "doc", file.toString(), "2:6").contains("</div><div class='content'>"));
  }

  @Test
  void typingTheArrowAfterThisCompletesIt(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("type.php");
    Files.writeString(file, "<?php\nclass A { function f() { $this } }\n");
    assertTrue(run("--project", dir.toString(), "type", file.toString(), "2:31", "-").contains("{ $this-> }"));
  }

  @Test
  void typingPairsBracketsAndQuotesAndStepsOverTheClosingOnes(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("pairs.php");
    Files.writeString(file, "<?php\n$x = ;\n");
    assertEquals("<?php\n$x = f(\"\");\ncaret at 2:9\n", run("--project", dir.toString(), "type", file.toString(), "2:6", "f(\""));
    assertEquals("<?php\n$x = f(\"a\");\ncaret at 2:12\n", run("--project", dir.toString(), "type", file.toString(), "2:6", "f(\"a\")"));
  }

  @Test
  void todoItemsOfLineAndDocCommentsAreFound(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("todo.php");
    Files.writeString(file, "<p>todo: markup</p>\n<?php\n// TODO: first\n/**\n * FIXME second\n */\nfunction f() {} /* todo third */\n");
    assertEquals("3:4 TODO: first\n5:4 FIXME second\n7:20 todo third \n3 TODO item(s)\n", run("--project", dir.toString(), "todo", file.toString()));
  }

  @Test
  void languageAttributeInjectsIntoTheArgument(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("inject.php");
    Files.writeString(file, "<?php\nfunction decode(#[\\JetBrains\\PhpStorm\\Language('JSON')] string $json) {}\ndecode('{\"a\": 1}');\n");
    String out = run("--project", dir.toString(), "injections", file.toString());
    assertTrue(out.contains("JSON:\n  3:9 '' + '{\"a\": 1}' + ''\n"), out);
  }
}
