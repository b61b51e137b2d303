package host;

import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The inspect command on correct PHP in a project at language level 8.1: the types that the inspections read. */
class HostExamplePhpTypesTest {
  /**
   * The exit code is ignored; these tests judge only the printed output.
   */
  private static String host(String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return bytes.toString(StandardCharsets.UTF_8);
  }

  /** Inspects the file in a project at language level 8.1, with the named inspections that are off by default. */
  private static String inspect(Path dir, String name, String text, String... enabled) throws Exception {
    // php.xml sets language level 8.1 before the file is inspected, so 8.1 features such as
    // readonly are in scope.
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/php.xml"), "<project version=\"4\">\n"
                                                    + "  <component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/>\n</project>\n");
    Path file = Files.writeString(dir.resolve(name), text);
    List<String> args = new ArrayList<>(List.of("--project", dir.toString(), "inspect"));
    // Each name needs its own --enable in front of it; the file path goes last.
    for (String shortName : enabled) args.addAll(List.of("--enable", shortName));
    args.add(file.toString());
    return host(args.toArray(String[]::new));
  }

  /** Scalar parameter hints are the same types as the literals and return types ("\int", not "int"); a unary operator has no left operand. */
  @Test
  void scalarTypedFunctionsHaveNoProblems(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "f.php", "<?php\nfunction add(int $a, int $b): int { return $a + $b; }\n"
                                          + "function label(string $name, ?int $n = null): string { return $name . ($n ?? 0); }\n"
                                          + "function next_id(int $id): int { $id++; return -$id; }\necho add(1, 2), label('a', 3), next_id(4);\n");
    assertTrue(output.contains("f.php: 0 problem(s)"), output);
  }

  /** The name in A::$field is the field's, not a variable that is read. */
  @Test
  void staticFieldIsNotAnUndefinedVariable(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "c.php", "<?php\nclass Counter {\n  private static int $count = 0;\n"
                                          + "  public static function next(): int { self::$count++; return self::$count; }\n}\necho Counter::next();\n");
    assertTrue(output.contains("c.php: 0 problem(s)"), output);
  }

  /** A value of unknown type is not judged; an object without __toString is reported with its class. */
  @Test
  void onlyObjectsWithoutToStringAreReportedInConcatenation(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "s.php", "<?php\nclass Named { public function __toString(): string { return 'n'; } }\nclass Plain {}\n"
                                          + "function show($any, Named $named, Plain $plain): void { echo 'a' . $any . $named; echo 'b' . $plain; }\n"
                                          + "show(1, new Named(), new Plain());\n");
    assertTrue(output.contains("s.php:4:94: [PhpToStringImplementationInspection] __toString() is not implemented in \\Plain"), output);
    // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the reports;
    // exactly one means $any and $named are not reported.
    assertEquals(1, output.split("\\[PhpToStringImplementationInspection]", -1).length - 1, output);
    // "in " followed by a line end would be a message with an empty class name.
    assertFalse(output.contains("in \n"), output);
  }

  /** The PHP library's declarations (the runtime library roots that the plug-in adds to the index) are known. */
  @Test
  void standardLibraryIsKnown(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "l.php", "<?php\nclass Bag implements Countable {\n  public function count(): int { return 0; }\n}\n"
                                          + "function words(string $text): int { return count(explode(' ', trim($text))) + strlen($text); }\n"
                                          + "try { if (words('a b') < 0) { throw new InvalidArgumentException('none'); } echo count(new Bag()) . PHP_EOL; }\n"
                                          + "catch (InvalidArgumentException $e) { echo $e->getMessage(); }\n");
    assertTrue(output.contains("l.php: 0 problem(s)"), output);
  }

  /** An unqualified function or constant that the namespace lacks is the global one. */
  @Test
  void namespacedCodeFallsBackToGlobalFunctions(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "n.php", "<?php\nnamespace App;\n\nfunction trim(string $s): string { return $s; }\n"
                                          + "echo strlen(trim(' a ')), PHP_EOL, missing();\n");
    // Column 36 is missing(); strlen and PHP_EOL fall back to the global ones and trim resolves to
    // App\trim, so they give no report.
    assertTrue(output.contains("n.php:5:36: [PhpUndefinedFunctionInspection]"), output);
    assertTrue(output.contains("n.php: 1 problem(s)"), output);
  }

  /** A doc comment is redundant only when the declaration says all that it says (its white space is no content). */
  @Test
  void docCommentThatSaysMoreThanTheDeclarationIsKept(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "d.php", "<?php\nclass Holder {\n  /** @var int */\n  private int $count = 0;\n"
                                          + "  /** @var string[] */\n  private array $names = [];\n"
                                          + "  public function add(int $n): int { $this->names[] = (string)$n; return $this->count += $n; }\n}\n"
                                          + "echo (new Holder())->add(1);\n");
    assertTrue(output.contains("d.php:4:3: [PhpRedundantDocCommentInspection]"), output);
    assertEquals(1, output.split("\\[PhpRedundantDocCommentInspection]", -1).length - 1, output);
  }

  /** A property that is only written is reported (the inspection reads the dead-code entry points of its extension point). */
  @Test
  void propertyThatIsOnlyWrittenIsReported(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "w.php", "<?php\nclass Log {\n  private int $last = 0;\n"
                                          + "  public function write(int $n): void { $this->last = $n; }\n}\n(new Log())->write(1);\n");
    // Column 15 is $last, the property that is written in write() and never read.
    assertTrue(output.contains("w.php:3:15: [PhpPropertyOnlyWrittenInspection]"), output);
  }

  /** A function that the Pure attribute marks already is not offered it again. */
  @Test
  void pureAttributeIsOfferedOnlyWhereItIsMissing(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "p.php", "<?php\n#[" + PhpSideEffectDetector.PURE_ATTRIBUTE_FQN + "]\nfunction a(string $s): string { return trim($s); }\n"
                                          + "function b(string $s): string { return trim($s); }\necho a('x'), b('y');\n", "PhpPureAttributeCanBeAddedInspection");
    assertTrue(output.contains("p.php:4:10: [PhpPureAttributeCanBeAddedInspection]"), output);
    assertEquals(1, output.split("\\[PhpPureAttributeCanBeAddedInspection]", -1).length - 1, output);
  }

  /** A doc comment that a fix adds is laid out with the declaration on a line of its own after it. */
  @Test
  void throwsTagFixKeepsTheDeclarationOnItsLine(@TempDir Path dir) throws Exception {
    inspect(dir, "t.php", "<?php\nclass A\n{\n    public function f(): void\n    {\n        throw new Exception('x');\n    }\n}\n");
    // 6:9 is the throw statement; the fix is chosen by its exact text.
    String fixed = host("--project", dir.toString(), "fix", dir.resolve("t.php").toString(), "6:9", "Add PHPDoc with @throws tags");
    assertTrue(fixed.contains("@throws Exception"), fixed);
    assertTrue(fixed.contains("*/\n    public function f(): void"), fixed);
  }

  /** A value fits a declared type when one of its types does (int and float of a product where int is declared), not when none does. */
  @Test
  void arithmeticResultFitsTheDeclaredType(@TempDir Path dir) throws Exception {
    String output = inspect(dir, "a.php", "<?php\nfunction twice(int $n): int { return $n * 2; }\nfunction name(): int { return 'abc'; }\n"
                                          + "echo twice(2), name(), strlen([1]);\n");
    assertTrue(output.contains("a.php:3:24: [PhpIncompatibleReturnTypeInspection]"), output);
    // Column 31 is the array passed to strlen.
    assertTrue(output.contains("a.php:4:31: [PhpParamsInspection]"), output);
    // Two problems in all confirms twice() gives none.
    assertTrue(output.contains("a.php: 2 problem(s)"), output);
  }

  /** A modifier that a fix adds before a type name is a word of its own. */
  @Test
  void readonlyFixKeepsTheModifierApartFromTheType(@TempDir Path dir) throws Exception {
    inspect(dir, "r.php", "<?php\nclass Square {\n  public function __construct(private float $side) {}\n"
                          + "  public function area(): float { return $this->side * $this->side; }\n}\necho (new Square(2.0))->area();\n");
    // 3:45 is the $side parameter of the promoted constructor.
    String fixed = host("--project", dir.toString(), "fix", dir.resolve("r.php").toString(), "3:45", "Add the 'readonly' modifier");
    assertTrue(fixed.contains("(private readonly float $side)"), fixed);
  }

  /** A class name that several classes are declared with is reported as such, not as undefined. */
  @Test
  void classDeclaredTwiceIsNotCalledUndefined(@TempDir Path dir) throws Exception {
    // one.php is written but not named to inspect; the project index still sees it, which makes
    // Twin declared twice.
    Files.writeString(dir.resolve("one.php"), "<?php\nclass Twin {}\n");
    String output = inspect(dir, "two.php", "<?php\nclass Twin {}\necho get_class(new Twin());\n");
    // Column 20 is the Twin in new Twin().
    assertTrue(output.contains("two.php:3:20: [PhpMultipleClassDeclarationsInspection] Several classes are declared with this name"), output);
  }
}
