package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

  /** A foreach whose value is destructured still has its key, so array_values() there is not redundant. */
  @Test
  void foreachKeyBeforeADestructuredValueIsSeen(@TempDir Path dir) throws Exception {
    Path file = write(dir, "k.php", "<?php\nfunction f(array $rows) {\n  foreach (array_values($rows) as $k => list($a, $b)) {\n    echo $k, $a, $b;\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("k.php: "), output);
    assertFalse(output.contains("[PhpRedundantArrayCallInForeachIteratedValueInspection]"), output);
  }

  @Test
  void cleanFileHasNoProblems(@TempDir Path dir) throws Exception {
    Path file = write(dir, "clean.php", "<?php\n\nfunction twice($x) {\n  return $x * 2;\n}\n\necho twice(2), 1.5;\n");
    String output = run(0, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("clean.php: 0 problem(s)"), output);
    assertFalse(output.contains("[PhpUndefined"), output);
  }

  @Test
  void noinspectionCommentSuppressesTheInspection(@TempDir Path dir) throws Exception {
    Path file = write(dir, "s.php", "<?php\nfunction f() {\n  /** @noinspection PhpUndefinedVariableInspection */\n  return $missing;\n}\necho f();\n");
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
  void replaceTheClassWithItsAliasRunsWithoutAScreen(@TempDir Path dir) throws Exception {
    write(dir, "Circle.php", "<?php\nnamespace Geo;\nclass Circle {}\n");
    Path file = write(dir, "main.php", "<?php\nuse Geo\\Circle;\n\n$d = new Circle();\n");
    String changed = run(0, "--project", dir.toString(), "intention", file.toString(), "4:11", "Replace the class with its alias");
    assertTrue(changed.endsWith("use Geo\\Circle as CircleAlias;\n\n$d = new CircleAlias();\n"), changed);
  }

  @Test
  void privateMethodWithOneCallIsInlined(@TempDir Path dir) throws Exception {
    Path file = write(dir, "i.php", "<?php\nclass A {\n  function run($x) { return $this->twice($x); }\n  private function twice($n) { return $n * 2; }\n}\n");
    assertTrue(run(0, "--project", dir.toString(), "intentions", file.toString(), "4:22").contains("Inline the method"));
    String changed = run(0, "--project", dir.toString(), "intention", file.toString(), "4:22", "Inline the method");
    assertTrue(changed.contains("function run($x) { return ($x * 2); }") && !changed.contains("twice"), changed);
  }

  @Test
  void pregPatternsAreInjectedAsRegExp(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml", "<project><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>");
    Path file = write(dir, "r.php", "<?php\nfunction f(string $s) {\n  preg_match('/[aa-z]/i', $s);\n  preg_match('/[a-cb-d]/', $s);\n"
                                   + "  if (preg_match('/(?<year>\\d+)/', $s, $m)) echo $m[], $m[''];\n  if (preg_match('/abc/', $s)) echo 1; preg_match('/a b # c/x', $s);\n  return preg_split('/,/', $s);\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains(":3:17: [PhpCoveredCharacterInClassInspection] 'a' is already covered by 'a-z'"), output);
    assertTrue(output.contains(":4:20: [PhpRangesInClassCanBeMergedInspection] Can be merged with 'a-c'"), output);
    assertTrue(output.contains(":6:7: [PhpPregMatchWithoutEffectiveRegexpInspection] Can be replaced with str_contains()"), output);
    assertTrue(output.contains(":7:10: [PhpPregSplitWithoutRegExpInspection]"), output);
    String tokens = run(0, "--project", dir.toString(), "highlight", file.toString());
    assertTrue(tokens.contains("injected PhpRegExp:") && tokens.contains(" NAMED_GROUP [REGEXP.PARENTHS]") && tokens.contains(" MINUS [REGEXP.META]"), tokens);
    assertTrue(tokens.contains("injected PhpRegExpExtended:") && tokens.contains(" COMMENT [REGEXP.COMMENT]"), tokens);
    assertTrue(run(0, "--project", dir.toString(), "complete", file.toString(), "3:24").contains("i(PCRE_CASELESS)"));
    assertTrue(run(0, "--project", dir.toString(), "complete", file.toString(), "5:53").contains("\"year\""));
    assertTrue(run(0, "--project", dir.toString(), "complete", file.toString(), "5:60", "--choose", "year").contains("echo $m[], $m['year'];"));
    assertTrue(run(0, "--project", dir.toString(), "fix", file.toString(), "4:20", "Merge with a-c").contains("preg_match('/[a-d]/', $s);"));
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
  void codeThatAnIntentionOrAFixAddsIsLaidOut(@TempDir Path dir) throws Exception {
    Path file = write(dir, "t.php", "<?php\nfunction f($n) {\n    if ($n > 10) {\n        $l = 'many';\n    } else {\n        $l = 'few';\n    }\n"
                                    + "    return $l;\n}\nundefinedFunc();\n");
    String changed = run(0, "--project", dir.toString(), "intention", file.toString(), "3:5", "Replace 'if' with a ternary expression");
    assertTrue(changed.contains("\n    $l = $n > 10 ? 'many' : 'few';\n"), changed);
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "10:1", "Create the function");
    assertTrue(fixed.contains("}\n\nfunction undefinedFunc()"), fixed);
  }

  @Test
  void unknownFixOrIntentionIsRefused(@TempDir Path dir) throws Exception {
    Path file = write(dir, "u.php", "<?php\necho 1;\n");
    assertTrue(run(1, "--project", dir.toString(), "fix", file.toString(), "2:1", "No such fix").contains("no fix named 'No such fix'"));
    assertTrue(run(1, "--project", dir.toString(), "intention", file.toString(), "2:1", "No such").contains("no intention 'No such'"));
  }

  @Test
  void unnecessaryDoubleQuotesAreReportedOnlyWhenEnabledAndReplaced(@TempDir Path dir) throws Exception {
    Path file = write(dir, "n.php", "<?php\necho \"abc\";\n");
    String plain = run(0, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(plain.contains("[PhpUnnecessaryDoubleQuotesInspection]"), plain);
    String output = run(1, "--project", dir.toString(), "inspect", "--enable", "PhpUnnecessaryDoubleQuotesInspection", file.toString());
    assertTrue(output.contains(":2:6: [PhpUnnecessaryDoubleQuotesInspection]"), output);
    String fixed = run(0, "--project", dir.toString(), "fix", "--enable", "PhpUnnecessaryDoubleQuotesInspection", file.toString(), "2:6",
                       "Replace the double quotes with single quotes");
    assertTrue(fixed.contains("echo 'abc';"), fixed);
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
  void statementOpeningAndClosingTheFirstBranchAndFillingTheElseIsExtractedOnce(@TempDir Path dir) throws Exception {
    Path file = write(dir, "e.php", "<?php\nfunction f($c) {\n  if ($c) {\n    done();\n    a();\n    done();\n  } else {\n    done();\n  }\n}\n");
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:3", "Extract common parts of 'if'");
    assertTrue(fixed.replaceAll("\\s+", "").contains("{done();if($c){a();done();}}"), fixed);
  }

  @Test
  void switchCasesAfterAFallingThroughDefaultAreNotExtracted(@TempDir Path dir) throws Exception {
    Path file = write(dir, "w.php", "<?php\nfunction f($x) {\n  switch ($x) {\n    default:\n      a();\n      c();\n"
                                    + "    case 1:\n      a();\n      b();\n      break;\n  }\n}\n");
    assertFalse(run(-1, "--project", dir.toString(), "inspect", file.toString()).contains("[PhpSwitchWithCommonPartsInspection]"));
    Path last = write(dir, "v.php", "<?php\nfunction g($x) {\n  switch ($x) {\n    case 1:\n      a();\n      b();\n      break;\n"
                                    + "    default:\n      a();\n      c();\n  }\n}\n");
    assertTrue(run(-1, "--project", dir.toString(), "inspect", last.toString()).contains(":3:3: [PhpSwitchWithCommonPartsInspection]"));
  }

  @Test
  void bracesAroundAnIfWithoutElseAreKeptWhenTheOuterIfHasAnElse(@TempDir Path dir) throws Exception {
    Path file = write(dir, "b.php", "<?php\nfunction f($a, $b) {\n  if ($a) {\n    if ($b) {\n      echo 'x';\n    }\n  } else {\n    echo 'y';\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", "--enable", "PhpSingleStatementWithBracesInspection", file.toString());
    assertTrue(output.contains(":4:5: [PhpSingleStatementWithBracesInspection]"), output);
    assertFalse(output.contains(":3:3: [PhpSingleStatementWithBracesInspection]"), output);
  }

  @Test
  void nullCheckAroundAReturnIsNotTakenForANullsafeCall(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "n.php", "<?php\nclass U { public string $name = ''; public function run(): void {} }\n"
                                    + "function f(?U $u) {\n  if ($u !== null) {\n    return $u->name;\n  }\n  return 'none';\n}\n"
                                    + "function g(?U $u) {\n  if ($u !== null) {\n    $u->run();\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", "--enable", "PhpNullSafeOperatorCanBeUsedInspection", file.toString());
    assertFalse(output.contains(":4:3: [PhpNullSafeOperatorCanBeUsedInspection]"), output);
    assertTrue(output.contains(":10:3: [PhpNullSafeOperatorCanBeUsedInspection]"), output);
  }

  @Test
  void pointlessComparisonOfASumWithFalseIsNegatedAsAWhole(@TempDir Path dir) throws Exception {
    Path file = write(dir, "p.php", "<?php\nfunction f($a, $b) {\n  if ($a + $b == false) { return 1; }\n  return 2;\n}\necho f(1, 2);\n");
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:7", "Replace with !($a + $b)");
    assertTrue(fixed.contains("  if (!($a + $b)) { return 1; }"), fixed);
  }

  @Test
  void unwrappingASwitchWhoseDefaultOnlyBreaksRemovesIt(@TempDir Path dir) throws Exception {
    Path file = write(dir, "s.php", "<?php\nfunction f($x) {\n  switch ($x) {\n    default:\n      break;\n  }\n  echo 1;\n}\n");
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:3", "Unwrap 'switch'");
    assertEquals("<?phpfunctionf($x){echo1;}", fixed.replaceAll("\\s+", ""), fixed);
  }

  @Test
  void commonLeadingStatementUsedByTheConditionIsNotReported(@TempDir Path dir) throws Exception {
    Path file = write(dir, "d.php", "<?php\nfunction f($c) {\n  if ($c) {\n    $c = 1;\n    a();\n  } else {\n    $c = 1;\n    b();\n  }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains("[PhpIfWithCommonPartsInspection]"), output);
  }

  @Test
  void replaceIfWithTernaryIsNotOfferedForAnElseOfSeveralStatements(@TempDir Path dir) throws Exception {
    Path file = write(dir, "t.php", "<?php\nfunction f($c) {\n  if ($c) {\n    return 1;\n  } else {\n    echo 'a';\n    echo 'b';\n  }\n  return 2;\n}\n");
    String listing = run(0, "--project", dir.toString(), "intentions", file.toString(), "3:3");
    assertFalse(listing.contains("Replace 'if' with a ternary expression"), listing);
  }

  @Test
  void invertedIfInALoopKeepsItsReturnInTheElse(@TempDir Path dir) throws Exception {
    Path file = write(dir, "i.php", "<?php\nfunction f(array $xs) {\n  foreach ($xs as $x) {\n    if ($x) {\n      return;\n    }\n    echo $x;\n  }\n}\n");
    String changed = run(0, "--project", dir.toString(), "intention", file.toString(), "4:5", "Invert the 'if' statement");
    assertTrue(changed.matches("(?s).*if \\(!\\$x\\) \\{\\s*echo \\$x;\\s*\\} else \\{\\s*return;\\s*\\}.*"), changed);
  }

  @Test
  void ifReplacedWithSwitchTakesTheSiblingIfAndKeepsTheInnerBreak(@TempDir Path dir) throws Exception {
    Path file = write(dir, "s.php", "<?php\nfunction f($x, array $xs) {\n  if ($x == 1) {\n    foreach ($xs as $y) {\n      if ($y) break;\n    }\n  }\n"
                                    + "  if ($x == 2) {\n    echo 'two';\n  }\n}\n");
    String changed = run(0, "--project", dir.toString(), "intention", file.toString(), "3:3", "Replace 'if' with 'switch'");
    assertTrue(changed.contains("case 2:") && changed.contains("echo 'two';") && !changed.contains("if ($x == 2)"), changed);
    assertFalse(changed.contains("break 2;"), changed);
  }

  @Test
  void switchReplacedWithIfKeepsTheParenthesesOfACaseValue(@TempDir Path dir) throws Exception {
    Path file = write(dir, "w.php", "<?php\nfunction f($x, $a, $b) {\n  switch ($x) {\n    case ($a ?: $b):\n      return 1;\n  }\n  return 0;\n}\n");
    String changed = run(0, "--project", dir.toString(), "intention", file.toString(), "3:3", "Replace 'switch' with 'if'");
    assertTrue(changed.contains("if ($x == ($a ?: $b))"), changed);
  }

  @Test
  void nowdocLineThatOnlyStartsWithTheLabelDoesNotEndIt(@TempDir Path dir) throws Exception {
    Path file = write(dir, "n.php", "<?php\nfunction f() {\n  $s = <<<'EOT'\nabc\nEOTX . $missing\nEOT;\n  return $s;\n}\necho f();\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains("[PhpUndefinedVariableInspection]") || output.contains("[PhpUndefinedConstantInspection]"), output);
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
  void noRegisteredInspectionFailsOnPlainPhp(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nnamespace App;\n\nuse Lib\\Shape;\nuse Missing;\n\n"
                                    + "function add(int $a, int $b): int { $unused = 1; return $a + $b; }\n"
                                    + "class Square extends Shape {\n  public function __construct(private float $side) {}\n"
                                    + "  public function area(): float { return $this->side * $this->side; }\n}\n"
                                    + "$s = new Square(2.0);\n$f = fn($x) => match ($x) { 1 => 'one', default => \"{$x}\" };\n"
                                    + "echo add(1, 2) . $s->area() . $f(1);\n");
    write(dir, "lib.php", "<?php\nnamespace Lib;\n\nclass Shape { public function area(): float { return 0.0; } }\n");
    List<String> args = new ArrayList<>(List.of("--project", dir.toString(), "inspect"));
    try (var descriptor = HostExampleInspectionsTest.class.getResourceAsStream("/META-INF/plugin.xml")) {
      Matcher m = Pattern.compile("<localInspection [^>]*shortName=\"([^\"]+)\"").matcher(new String(descriptor.readAllBytes(), StandardCharsets.UTF_8));
      while (m.find()) args.addAll(List.of("--enable", m.group(1)));
    }
    args.add(file.toString());
    List<String> failures = new ArrayList<>();
    Logger engine = Logger.getLogger("#com.intellij.codeInspection.InspectionEngine");
    Handler handler = new Handler() {
      @Override public void publish(LogRecord record) { if (record.getLevel().intValue() >= Level.WARNING.intValue()) failures.add(record.getMessage()); }
      @Override public void flush() { }
      @Override public void close() { }
    };
    engine.addHandler(handler);
    try {
      run(1, args.toArray(String[]::new));
    }
    finally {
      engine.removeHandler(handler);
    }
    assertEquals(List.of(), failures);
  }

  @Test
  void importsOfANamespaceResolveAndOnlyTheUnusedOneIsReported(@TempDir Path dir) throws Exception {
    write(dir, "lib.php", "<?php\nclass Plain {}\n");
    write(dir, "base.php", "<?php\nnamespace Lib;\n\nclass Base {}\nclass Other {}\n");
    Path file = write(dir, "app.php", "<?php\nnamespace App;\n\nuse Plain;\nuse Lib\\Base;\nuse Lib\\Other;\n\n"
                                      + "class Foo extends Base {\n  public function make(): Plain { return new Plain(); }\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("app.php:6:5: [PhpUnusedAliasInspection]"), output);
    assertEquals(1, output.split("\\[PhpUnusedAliasInspection]", -1).length - 1, output);
  }

  @Test
  void aliasedFunctionUsedAsAFirstClassCallableIsAUseOfTheImport(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    write(dir, "u.php", "<?php\nnamespace App\\Util;\nfunction pad(string $s): string { return $s; }\n");
    Path file = write(dir, "m.php", "<?php\nnamespace App;\nuse function App\\Util\\pad as padRight;\n$fmt = padRight(...);\necho $fmt('x');\n");
    assertTrue(run(0, "--project", dir.toString(), "inspect", file.toString()).contains("m.php: 0 problem(s)"));
  }

  @Test
  void importedConstantParsesAndResolves(@TempDir Path dir) throws Exception {
    write(dir, "c.php", "<?php\nnamespace App\\Consts;\nconst LIMIT = 10;\n");
    String text = "<?php\nnamespace App;\nuse const App\\Consts\\LIMIT;\necho LIMIT;\n";
    Path file = write(dir, "m.php", text);
    assertTrue(run(0, "--project", dir.toString(), "inspect", file.toString()).contains("m.php: 0 problem(s)"));
    assertEquals("c.php:3:7: LIMIT = 10\n", run(0, "--project", dir.toString(), "goto", file.toString(), String.valueOf(text.lastIndexOf("LIMIT"))));
  }

  @Test
  void namespaceAliasIsUsedByTheNamesItStarts(@TempDir Path dir) throws Exception {
    write(dir, "s.php", "<?php\nnamespace App\\Shapes;\nclass Circle { public static function count(): int { return 1; } }\n");
    String text = "<?php\nnamespace Main;\nuse App\\Shapes as Sh;\nvar_dump(new Sh\\Circle());\necho Sh\\Circle::count();\n";
    Path file = write(dir, "m.php", text);
    assertTrue(run(0, "--project", dir.toString(), "inspect", file.toString()).contains("m.php: 0 problem(s)"));
    assertEquals("m.php:3:5: App\\Shapes as Sh\n", run(0, "--project", dir.toString(), "goto", file.toString(), String.valueOf(text.indexOf("Sh\\Circle("))));
  }

  @Test
  void constructorCalledByNewIsAUsageOfIt(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nclass Square {\n  public function __construct(private float $side) {}\n}\n"
                                    + "class Cube extends Square {}\n$s = new Square(2.0);\n$c = new Cube(1.0);\n");
    String usages = run(0, "--project", dir.toString(), "refactor", "find-usages", file.toString(), "3:19");
    assertTrue(usages.contains("a.php:6:10: $s = new Square(2.0);"), usages);
    assertTrue(usages.contains("a.php:7:10: $c = new Cube(1.0);"), usages);
  }

  @Test
  void subclassWritingAnInheritedFieldIsInspected(@TempDir Path dir) throws Exception {
    Path file = write(dir, "f.php", "<?php\nclass P { protected $label = 'a'; }\nclass C extends P {\n  public function f() { $this->label = 'b'; }\n}\n");
    assertTrue(run(-1, "--project", dir.toString(), "inspect", file.toString()).contains("f.php: 1 problem(s)"));
  }

  @Test
  void importedEnumResolvesToTheEnum(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    write(dir, "s.php", "<?php\nnamespace Cards;\nenum Suit: string { case Hearts = 'H'; }\n");
    Path file = write(dir, "m.php", "<?php\nnamespace App;\nuse Cards\\Suit;\necho Suit::from('H')->name;\n");
    assertTrue(run(0, "--project", dir.toString(), "inspect", file.toString()).contains("m.php: 0 problem(s)"));
  }

  @Test
  void membersThatPhpOrPhpUnitCallAreNotUnused(@TempDir Path dir) throws Exception {
    write(dir, "TestCase.php", "<?php\nnamespace PHPUnit\\Framework;\n\nabstract class TestCase {}\n");
    Path test = write(dir, "FooTest.php", "<?php\nuse PHPUnit\\Framework\\TestCase;\n\n"
                                          + "class FooTest extends TestCase {\n  public function testAdds(): void {}\n}\n");
    Path job = write(dir, "m.php", "<?php\ninterface Runner { public function run(): void; }\nclass Job implements Runner {\n"
                                   + "  public function run(): void {}\n  public function __toString(): string { return 'job'; }\n"
                                   + "  public function idle(): void {}\n}\necho new Job();\n");
    String output = run(-1, "--project", dir.toString(), "inspect", test.toString(), job.toString());
    assertTrue(output.contains("m.php:6:19: [PhpUnused] Unused declaration 'idle'"), output);
    assertEquals(1, output.split("\\[PhpUnused]", -1).length - 1, output);
  }

  @Test
  void backedEnumHasTheMembersOfItsInterfaces(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "e.php", "<?php\nenum Size: int { case S = 1; case M = 2;\n    public function label(): string { return $this->name; } }\n"
                                    + "echo Size::from(1)->label(), Size::S->value; var_dump(Size::tryFrom(2));\n");
    String output = run(0, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("e.php: 0 problem(s)"), output);
  }

  @Test
  void fromInsideAnEnumIsTheEnumAndAValueFixKeepsItsQuotes(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "e.php", "<?php\nenum Rank: int { case Ace = 13;\n    public static function top(): self { return self::from(13); } }\n"
                                    + "enum Suit: string { case S = 'S'; }\necho Rank::top()->name; var_dump(Suit::tryFrom(\"X\"));\n"
                                    + "function n(): int { echo Rank::Ace->value; return Suit::S->value; }\necho n();\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("e.php:6:44: [PhpIncompatibleReturnTypeInspection]"), output);
    assertEquals(1, output.split("\\[PhpIncompatibleReturnTypeInspection]", -1).length - 1, output);
    assertTrue(run(0, "--project", dir.toString(), "fix", file.toString(), "5:48", "Replace with 'S'").contains("var_dump(Suit::tryFrom('S'));"));
  }

  @Test
  void nullsafeArrowIsAQuestAndAnArrow(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"7.4\"/></project>\n");
    Path file = write(dir, "n.php", "<?php\nclass U { public $name; }\nfunction f(?U $u) {\n    if ($u !== null) { return $u?->name; }\n}\n");
    assertTrue(run(-1, "--project", dir.toString(), "inspect", file.toString()).contains("4:33: [PhpLanguageLevelInspection] The nullsafe operator"));
    assertTrue(run(0, "--project", dir.toString(), "fix", file.toString(), "4:33", "Delete '?'").contains("return $u->name;"));
  }

  @Test
  void getClassOfThisIsReplacedWithClassOnTheObject(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "c.php", "<?php\nclass B {\n    public function cls(): string { return get_class($this); }\n}\n");
    assertTrue(run(0, "--project", dir.toString(), "fix", "--enable", "PhpGetClassCanBeReplacedWithClassNameLiteralInspection",
                   file.toString(), "3:44", "Replace with ::class").contains("{ return $this::class; }"));
  }

  @Test
  void removingTheSignatureTagsTakesTheirLeadingAsterisks(@TempDir Path dir) throws Exception {
    Path file = write(dir, "d.php", "<?php\n/**\n * Adds.\n *\n * @param int $a first\n * @return int the sum\n */\n"
                                    + "function add(int $a, int $b): int { return $a + $b; }\n");
    assertTrue(run(0, "--project", dir.toString(), "fix", file.toString(), "2:1", "Remove PHPDoc signature tags")
                 .contains("/**\n * Adds.\n *\n */\nfunction add("));
  }

  @Test
  void variableAssignedNullIsNotTakenForNotNull(@TempDir Path dir) throws Exception {
    Path file = write(dir, "n.php", "<?php\nfunction check(): string {\n    $n = null;\n"
                                    + "    if ($n !== null) { return 'set'; }\n    return 'none';\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains("[PhpConditionAlreadyCheckedInspection]"), output);
  }

  @Test
  void looseComparisonsThatBothHoldAreNotTakenForAlreadyChecked(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "l.php", "<?php\nfunction f($x) {\n  if ($x == '') {\n    if ($x != 0) { echo 1; }\n  }\n}\n"
                                    + "function g(?string $y) {\n  if ($y != true) { return $y; }\n  return null;\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains("[PhpConditionAlreadyCheckedInspection]"), output);
  }

  @Test
  void methodGivenPublicIsLaidOutAsAnyMethod(@TempDir Path dir) throws Exception {
    Path file = write(dir, "v.php", "<?php\nclass Light {\n    function on(): string\n    {\n        return 'on';\n    }\n}\n");
    String fixed = run(0, "--project", dir.toString(), "fix", "--enable", "PhpMissingVisibilityInspection", file.toString(), "3:14", "Add 'public'");
    assertTrue(fixed.contains("    public function on(): string\n    {\n        return 'on';\n    }\n}"), fixed);
  }

  @Test
  void fluentSetterAndPropertyDocCommentFillTheirTemplates(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "c.php", "<?php\nclass Counter\n{\n    public int $count = 0;\n}\n");
    String setter = run(0, "--project", dir.toString(), "intention", file.toString(), "4:17", "Add fluent setter");
    assertTrue(setter.contains("public function setCount(int $count)\n    {\n        $this->count = $count;\n        return $this;\n    }"), setter);
    String doc = run(0, "--project", dir.toString(), "intention", file.toString(), "4:17", "Generate PHPDoc");
    assertTrue(doc.contains("    /**\n     * @var int\n     */\n    public int $count"), doc);
  }

  @Test
  void updateThePhpDocCommentBringsItInLineWithTheSignature(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "d.php", "<?php\n/**\n * Adds.\n *\n * @param string $a first\n * @param int $gone old\n * @param $n\n"
                                    + " * @return string the sum\n */\nfunction add(int $a, int $n, int $c): int { return $a + $n + $c; }\n");
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "5:4", "Update the PHPDoc comment");
    assertTrue(fixed.contains("/**\n * Adds.\n *\n * @param int $a first\n * @param int $n\n * @param int $c\n * @return int the sum\n */\nfunction"), fixed);
  }

  @Test
  void updateThePhpDocCommentReplacesTheTagsWholeType(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "d4.php", "<?php\n/**\n * @param array<int, string> $map the map\n * @return array<int, string> the pairs\n */\n"
                                     + "function collect(int $map): int { return $map; }\n");
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:4", "Update the PHPDoc comment");
    assertTrue(fixed.contains("/**\n * @param int $map the map\n * @return int the pairs\n */"), fixed);
  }

  @Test
  void updateThePhpDocCommentNamesATagWithoutNameAndRetypesIt(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "d5.php", "<?php\n/**\n * @param string\n * @param int\n */\nfunction pos(string $s, float $f): string { return $s . $f; }\n");
    assertTrue(run(-1, "--project", dir.toString(), "inspect", file.toString()).contains("does not describe parameter '$s'"));
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "2:1", "Update the PHPDoc comment");
    assertTrue(fixed.contains("/**\n * @param string $s\n * @param float $f\n * @return string\n */"), fixed);
    Files.writeString(file, fixed);
    String after = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(after.contains("does not describe parameter"), after);
  }

  @Test
  void updateTheSignatureToMatchThePhpDocChangesTheDeclaration(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "s.php", "<?php\n/** @param int|string $id the key  @return string|null */\n"
                                    + "function label(int $id): string { return \"#$id\"; }\necho label('a');\n");
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "2:5", "Update the signature to match the PHPDoc");
    assertTrue(fixed.contains("function label(int|string $id): ?string {"), fixed);
  }

  @Test
  void parenthesizedArraySearchComparedWithFalseIsReplacedAsAWhole(@TempDir Path dir) throws Exception {
    Path file = write(dir, "as.php", "<?php\nfunction f($n, array $arr) {\n  if ((array_search($n, $arr)) === false) {\n    return 1;\n  }\n  return 0;\n}\n");
    String fixed = run(0, "--project", dir.toString(), "fix", file.toString(), "3:8", "Replace with an in_array() call");
    assertTrue(fixed.contains("  if (!in_array($n, $arr)) {\n"), fixed);
  }

  @Test
  void arrayElementReadAtTheCountIsNoAppend(@TempDir Path dir) throws Exception {
    Path file = write(dir, "ac.php", "<?php\nfunction f(array $foo, $n) {\n  $x = $foo[count($foo)];\n  $foo[count($foo)] = $n;\n  return [$x, $foo];\n}\n");
    String output = run(-1, "--project", dir.toString(), "inspect", file.toString());
    assertFalse(output.contains(":3:8: [PhpArrayAppendUsingCountInspection]"), output);
    assertTrue(output.contains(":4:3: [PhpArrayAppendUsingCountInspection]"), output);
  }

  @Test
  void branchesAssigningDifferentVariablesAreNoMinCall(@TempDir Path dir) throws Exception {
    Path file = write(dir, "mm.php", "<?php\nfunction f($a, $b) {\n  $x = $y = 0;\n  if ($a < $b) {\n    $x = $a;\n  } else {\n    $y = $b;\n  }\n  return [$x, $y];\n}\n");
    assertFalse(run(-1, "--project", dir.toString(), "inspect", file.toString()).contains("[PhpConditionCanBeReplacedWithMinMaxCallInspection]"));
  }

  @Test
  void missingFileIsReported(@TempDir Path dir) {
    assertTrue(run(2, "--project", dir.toString(), "inspect", dir.resolve("absent.php").toString()).contains("no such file"));
  }
}
