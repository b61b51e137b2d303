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

/** Small registered pieces behind the edition check: the Blade inspection suppressor, the foreach argument type rule, the redundant closing tag, Enter's line indent, copyright, data sources. */
class HostExamplePiecesTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    // A negative expectedCode skips the exit code check.
    if (expectedCode >= 0) assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void bladeEchoHidesAnUndefinedVariableThatAPhpBlockReports(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("page.blade.php"), "<p>{{ $title }}</p>\n@php\n  echo $count;\n@endphp\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("page.blade.php:3:8: [PhpUndefinedVariableInspection]"), output);
    assertFalse(output.contains(":1:8: [PhpUndefinedVariableInspection]"), output);
  }

  @Test
  void foreachOverAStringIsReportedButNotOverAVariableOfUnknownType(@TempDir Path dir) throws Exception {
    // $a is never assigned, so its type is unknown and not judged; $s is a string, reported at
    // 4:10.
    Path file = Files.writeString(dir.resolve("each.php"), "<?php\nforeach ($a as $b) { echo $b; }\n$s = 'x';\nforeach ($s as $c) { echo $c; }\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("each.php:4:10: [PhpWrongForeachArgumentTypeInspection]"), output);
    assertFalse(output.contains(":2:10: [PhpWrongForeachArgumentTypeInspection]"), output);
  }

  @Test
  void closingTagEndingAFileOfOnePhpBlockIsRedundantButNotAfterHtml(@TempDir Path dir) throws Exception {
    // one.php is a single PHP block, while page.php starts with text before the opening tag.
    Path one = Files.writeString(dir.resolve("one.php"), "<?php\necho 1;\n?>");
    Path page = Files.writeString(dir.resolve("page.php"), "x<?php\necho 1;\n?>");
    String output = run(-1, "--project", dir.toString(), "inspect", one.toString(), page.toString());
    assertTrue(output.contains("one.php:3:1: [PhpRedundantClosingTagInspection] Redundant closing tag (fixes: Remove the closing tag)"), output);
    assertFalse(output.contains("page.php:3:1: [PhpRedundantClosingTagInspection]"), output);
  }

  @Test
  void enterAfterAnOpeningBraceIndentsOneLevelDeeper(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("enter.php"), "<?php\nfunction f() {\n    if (true) {\n    }\n}\n");
    String output = run(0, "--project", dir.toString(), "enter", file.toString(), "3:16");
    assertTrue(output.startsWith("<?php\nfunction f() {\n    if (true) {\n        \n    }\n}\ncaret at 4:9"), output);
  }

  @Test
  void enterBetweenBracesOpensALineAndDropsTheSpaceAfterTheCaret(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("enter.php"), "<?php\nfunction f() {\n    if (true) {}\n    $x = [1, 2];\n}\n");
    // 3:16 is between the braces of "{}"; the closing brace moves to its own line at the if's
    // indent.
    String output = run(0, "--project", dir.toString(), "enter", file.toString(), "3:16");
    assertTrue(output.startsWith("<?php\nfunction f() {\n    if (true) {\n        \n    }\n    $x"), output);
    assertTrue(output.endsWith("caret at 4:9\n"), output);
    // 4:13 is the space after "[1," in the file as first written, so the first enter run left the
    // file unchanged; that space is dropped and "2];" is indented eight spaces.
    output = run(0, "--project", dir.toString(), "enter", file.toString(), "4:13");
    assertTrue(output.contains("    $x = [1,\n        2];\n"), output);
  }

  @Test
  void copyrightNoticeIsInsertedAfterTheOpeningTagAndThenReplaced(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("c.php"), "<?php\n\necho 1;\n");
    // The output is the changed text: the notice goes after the opening tag and the blank line
    // there is kept.
    String output = run(0, "--project", dir.toString(), "copyright", file.toString(), "Copyright (c) 2026 Example");
    assertEquals("<?php\n\n/*\n * Copyright (c) 2026 Example\n */\n\necho 1;\n", output);
    // A comment right after the opening tag is taken as the old notice and replaced, not added to.
    Files.writeString(file, "<?php\n/* Copyright 2020 Old */\necho 1;\n");
    output = run(0, "--project", dir.toString(), "copyright", file.toString(), "Copyright (c) 2026 Example");
    assertEquals("<?php\n/*\n * Copyright (c) 2026 Example\n */\necho 1;\n", output);
  }

  @Test
  void joomlaConfigurationGivesItsDataSource(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    // The Joomla settings point at the project folder, where configuration.php is read.
    Files.writeString(dir.resolve(".idea/workspace.xml"), "<project version=\"4\">\n  <component name=\"JoomlaConfiguration\" enabled=\"true\">\n"
                                                          + "    <joomlaPath>" + dir + "</joomlaPath>\n  </component>\n</project>\n");
    Files.writeString(dir.resolve("configuration.php"), "<?php\nclass JConfig {\n  public $dbtype = 'mysqli';\n  public $host = 'db.example.test';\n"
                                                        + "  public $user = 'site';\n  public $password = 'secret';\n  public $db = 'joomla';\n}\n");
    String output = run(0, "--project", dir.toString(), "datasources");
    assertEquals("joomla.datasource: MySQL jdbc:mysql://db.example.test/joomla user=site (configuration.php)\n1 data source(s)\n", output);
  }
}
