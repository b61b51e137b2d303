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

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The host example's complete command on small PHP files, through the registered completion contributors and insert handlers. */
class HostExampleCompletionTest {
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

  /** The lookup strings of the listed items, in their order (each line starts with one, before a tab). */
  private static List<String> items(String output) {
    List<String> items = new ArrayList<>();
    for (String line : output.split("\n")) {
      if (line.isEmpty() || line.endsWith(" item(s)")) continue;
      int tab = line.indexOf('\t');
      items.add(tab < 0 ? line : line.substring(0, tab));
    }
    return items;
  }

  private static List<String> complete(Path dir, Path file, String position) {
    return items(run(0, "--project", dir.toString(), "complete", file.toString(), position));
  }

  @Test
  void valueOfABackedEnumCaseHasTheBackingType(@TempDir Path dir) throws Exception {
    write(Files.createDirectories(dir.resolve(".idea")), "php.xml",
          "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "e.php", "<?php\nenum Suit: string { case H = 'H'; }\nSuit::H->\n");
    String output = run(0, "--project", dir.toString(), "complete", file.toString(), "3:10");
    assertTrue(output.contains("value\tvalue : string\n"), output);
  }

  @Test
  void localVariablesMatchingThePrefixComeShortestFirst(@TempDir Path dir) throws Exception {
    Path file = write(dir, "v.php", "<?php\nfunction f() {\n  $alpha = 1;\n  $alphabet = 2;\n  $beta = 3;\n  echo $al\n}\n");
    List<String> items = complete(dir, file, "6:11");
    assertTrue(items.contains("alpha"), items.toString());
    assertTrue(items.contains("alphabet"), items.toString());
    assertFalse(items.contains("beta"), items.toString());
    assertTrue(items.indexOf("alpha") < items.indexOf("alphabet"), items.toString());
  }

  @Test
  void membersAfterArrowAreTheVisibleOnes(@TempDir Path dir) throws Exception {
    Path file = write(dir, "m.php", "<?php\nclass Box {\n  public $width;\n  public function open() {}\n  private function hidden() {}\n}\n$b = new Box();\n$b->\n");
    List<String> items = complete(dir, file, "8:5");
    assertTrue(items.contains("open"), items.toString());
    assertTrue(items.contains("width"), items.toString());
    assertFalse(items.contains("hidden"), items.toString());
  }

  @Test
  void eachVariableIsListedOnce(@TempDir Path dir) throws Exception {
    Path file = write(dir, "once.php", "<?php\n$total = 1;\n$total += 2;\necho $total;\necho $to\n");
    List<String> items = complete(dir, file, "5:9");
    assertEquals(1, items.stream().filter("total"::equals).count(), items.toString());
  }

  @Test
  void choosingAMethodOfAClassInTheSameFile(@TempDir Path dir) throws Exception {
    Path file = write(dir, "c.php", "<?php\nclass Box {\n  public function open() {}\n}\n$b = new Box();\n$b->op\n");
    String changed = run(0, "--project", dir.toString(), "complete", file.toString(), "6:7", "--choose", "open");
    assertTrue(changed.contains("\n$b->open()"), changed);
  }

  @Test
  void staticMembersAndClassConstantAfterDoubleColon(@TempDir Path dir) throws Exception {
    Path file = write(dir, "s.php", "<?php\nclass Conf {\n  const LIMIT = 3;\n  public static function make() {}\n}\nConf::\n");
    List<String> items = complete(dir, file, "6:7");
    assertTrue(items.contains("LIMIT"), items.toString());
    assertTrue(items.contains("make"), items.toString());
  }

  @Test
  void functionIsCompletedWithItsParentheses(@TempDir Path dir) throws Exception {
    Path file = write(dir, "f.php", "<?php\nfunction compute_total($a) { return $a; }\ncompute_t\n");
    assertTrue(complete(dir, file, "3:10").contains("compute_total"));
    String changed = run(0, "--project", dir.toString(), "complete", file.toString(), "3:10", "--choose", "compute_total");
    assertTrue(changed.contains("\ncompute_total()"), changed);
  }

  @Test
  void classFromAnotherNamespaceIsImportedOrQualified(@TempDir Path dir) throws Exception {
    write(dir, "lib.php", "<?php\nnamespace Lib\\Util;\n\nclass Helper {}\n");
    Path file = write(dir, "main.php", "<?php\nnamespace App;\n\n$h = new Help\n");
    assertTrue(complete(dir, file, "4:14").contains("Helper"));
    String changed = run(0, "--project", dir.toString(), "complete", file.toString(), "4:14", "--choose", "Helper");
    assertTrue(changed.contains("use Lib\\Util\\Helper;") || changed.contains("new \\Lib\\Util\\Helper"), changed);
  }

  @Test
  void keywordsAtStatementStart(@TempDir Path dir) throws Exception {
    Path file = write(dir, "k.php", "<?php\nfunc\n");
    assertTrue(complete(dir, file, "2:5").contains("function"));
  }

  @Test
  void returnInVoidFunctionGetsItsSemicolon(@TempDir Path dir) throws Exception {
    Path file = write(dir, "r.php", "<?php\nfunction stop(): void {\n  retu\n}\n");
    String changed = run(0, "--project", dir.toString(), "complete", file.toString(), "3:7", "--choose", "return");
    assertTrue(changed.contains("  return;"), changed);
  }

  @Test
  void namedArgumentsOfTheCalledFunction(@TempDir Path dir) throws Exception {
    Path file = write(dir, "n.php", "<?php\nfunction area(int $width, int $height) { return $width * $height; }\narea(wid\n");
    List<String> items = complete(dir, file, "3:9");
    assertTrue(items.stream().anyMatch(i -> i.startsWith("width")), items.toString());
    assertFalse(items.stream().anyMatch(i -> i.startsWith("height")), items.toString());
  }

  @Test
  void phpDocTagsAfterAt(@TempDir Path dir) throws Exception {
    Path file = write(dir, "d.php", "<?php\n/**\n * @par\n */\nfunction f($x) {}\n");
    List<String> items = complete(dir, file, "3:8");
    assertTrue(items.stream().anyMatch(i -> i.contains("param")), items.toString());
  }

  @Test
  void theDummyIdentifierAtTheCaretIsNoItem(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nclass Account {\n  function add(int $amountToAdd) {\n    echo $am;\n    echo $;\n  }\n}\n");
    assertEquals(List.of("amountToAdd"), complete(dir, file, "4:13"));
    assertEquals(List.of("am", "amountToAdd", "this"), complete(dir, file, "5:11"));
  }

  @Test
  void itemsShowTheirType(@TempDir Path dir) throws Exception {
    Path file = write(dir, "t.php", "<?php\nclass Account {\n  function add(int $n): void {\n    $this->\n  }\n}\n");
    assertTrue(run(0, "--project", dir.toString(), "complete", file.toString(), "4:12").contains("add\tadd(n: int) : void\n"));
  }

  @Test
  void namespacedFunctionIsImportedAsAFunctionAndCalled(@TempDir Path dir) throws Exception {
    write(dir, "w.php", "<?php\nnamespace App\\Model\\Deep;\n\nclass Widget {}\nfunction widgetize(): Widget { return new Widget(); }\n");
    Path file = write(dir, "u.php", "<?php\nnamespace App;\n\n$w = new Widg\nwidgeti\n");
    assertTrue(run(0, "--project", dir.toString(), "complete", file.toString(), "4:14").contains("Widget\tWidget [App\\Model\\Deep]\n"));
    String changed = run(0, "--project", dir.toString(), "complete", file.toString(), "5:8", "--choose", "widgetize");
    assertTrue(changed.contains("use function App\\Model\\Deep\\widgetize;\n") && changed.contains("\nwidgetize()"), changed);
  }

  @Test
  void unknownItemIsRefused(@TempDir Path dir) throws Exception {
    Path file = write(dir, "u.php", "<?php\n$x = 1;\n");
    assertTrue(run(1, "--project", dir.toString(), "complete", file.toString(), "2:1", "--choose", "noSuchItem").contains("no item noSuchItem"));
  }
}
