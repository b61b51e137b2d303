package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The PHP editor actions behind the edition check, each through its host command (whitespace left to the formatter is not checked). */
class HostExampleEditorActionsTest {
  private static final String SHAPES = """
    <?php
    namespace App\\Geometry;

    interface Shape {
        public function area(): float;
    }

    class Circle implements Shape {
        private $radius;

        public function area(): float { return 3.14 * $this->radius * $this->radius; }

        public function name(): string { return "circle"; }
    }

    function fact($n) { return $n <= 1 ? 1 : $n * fact($n - 1); }
    """;

  private static final String FLOW = """
    <?php
    /** @param int $a the first */
    function total(int $a, int $b = 2) {
        $sum = $a + $b;
        $result = $sum * 2;
        echo $result;
        return $result;
    }

    $x = total(1, 2);
    $y = $x;
    """;

  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  private static String[] command(Path dir, String... args) {
    String[] all = new String[args.length + 2];
    all[0] = "--project";
    all[1] = dir.toString();
    System.arraycopy(args, 0, all, 2, args.length);
    return all;
  }

  @Test
  void gotoClassAndSymbolFindTheNamesByPatternAndQualifier(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("Shapes.php"), SHAPES);
    assertEquals("Circle  \\App\\Geometry\\Circle  Shapes.php:8\n1 item(s)\n", run(0, command(dir, "goto-class", "Geometry\\Cir")));
    assertEquals("area  \\App\\Geometry\\Circle.area  Shapes.php:11\n1 item(s)\n", run(0, command(dir, "goto-symbol", "Circle::ar")));
    assertEquals("radius  \\App\\Geometry\\Circle.$radius  Shapes.php:9\n1 item(s)\n", run(0, command(dir, "goto-symbol", "radius")));
    Files.writeString(dir.resolve("K.php"), "<?php\nclass K { const PI = 3; }\n");
    assertTrue(run(0, command(dir, "goto-symbol", "PI")).contains("\nPI  \\K.PI  K.php:2\n"));
  }

  @Test
  void liveTemplatesExpandInTheirContextsWithTheirMacros(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("cart.php"), "<?php\nclass Cart {\n    \n}\nfunction show() {\n    \n}\n");
    String loop = run(0, command(dir, "template", file.toString(), "6:5", "fore"));
    assertTrue(loop.endsWith("    foreach ($items as $item) {\n        \n    }\n}\ncaret at 7:9\n"), loop);
    String constructor = run(0, command(dir, "template", file.toString(), "3:5", "ctor"));
    assertTrue(constructor.contains("Makes a new Cart.") && constructor.contains("public function __construct()"), constructor);
    assertTrue(run(1, command(dir, "template", file.toString(), "6:5", "ctor")).startsWith("the live template ctor is not on here"));
  }

  @Test
  void postfixTemplateRewritesTheExpressionBeforeTheKey(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("flow.php"), FLOW);
    String output = run(0, command(dir, "postfix", file.toString(), "11:8", "!"));
    assertTrue(output.endsWith("$y = !$x;\n"), output);
    assertTrue(run(1, command(dir, "postfix", file.toString(), "9:1", ".if")).contains("does not apply"));
    Path items = Files.writeString(dir.resolve("items.php"), "<?php\nfunction f($items) {\n    $items\n}\n");
    assertTrue(run(0, command(dir, "postfix", items.toString(), "3:11", ".nn")).endsWith("    if ($items !== null) {\n    }\n}\n"));
    assertTrue(run(0, command(dir, "postfix", items.toString(), "3:11", ".var")).endsWith("    $items1 = $items;\n}\n"));
    assertTrue(run(0, command(dir, "postfix", items.toString(), "3:11", ".return")).endsWith("    return $items;\n}\n"));
    Path rows = Files.writeString(dir.resolve("rows.php"), "<?php\nfunction f($rows) {\n    $rows;\n    return count($rows);\n}\n");
    String var = run(0, command(dir, "postfix", rows.toString(), "3:10", ".var"));
    assertTrue(var.endsWith("    $rows1 = $rows;\n    return count($rows);\n}\n"), var);
  }

  @Test
  void surroundListsTheSurroundersAndWrapsTheSelectedStatements(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("flow.php"), FLOW);
    assertTrue(run(0, command(dir, "surround", file.toString(), "5:5-6:18")).contains("\ntry / catch\n"));
    String output = run(0, command(dir, "surround", file.toString(), "5:5-6:18", "if"));
    assertTrue(output.contains("    $sum = $a + $b;\n    if ($a) {\n        $result = $sum * 2;\n        echo $result;\n    }\n    return $result;\n"), output);
  }

  @Test
  void surroundAddsNoEmptyLineAboveTheNewBlock(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("flow.php"), FLOW);
    String output = run(0, command(dir, "surround", file.toString(), "4:5-4:20", "foreach"));
    assertTrue(output.contains("{\n    foreach ($a as $item) {\n        $sum = $a + $b;\n    }\n    $result"), output);
    output = run(0, command(dir, "surround", file.toString(), "4:5-4:20", "{ }"));
    assertTrue(output.contains("{\n    {\n        $sum = $a + $b;\n    }\n    $result"), output);
  }

  @Test
  void parameterInfoMarksTheCurrentParameter(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("flow.php"), FLOW);
    assertEquals("a: int, *[b: int = 2]*\n", run(0, command(dir, "param-info", file.toString(), "10:15")));
    Path open = Files.writeString(dir.resolve("open.php"), "<?php\nfunction opt(int $a, int $b = 2) {}\nopt(1, );\n");
    assertEquals("a: int, *[b: int = 2]*\n", run(0, command(dir, "param-info", open.toString(), "3:8")));
  }

  @Test
  void sliceFollowsTheValueBackThroughTheCall(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("flow.php"), FLOW);
    assertEquals("""
      11 $y = $x; in flow.php
        10 $x = total(1, 2); in flow.php
          7 return $result; in flow.php
            5 $result = $sum * 2; in flow.php
      """, run(0, command(dir, "slice", file.toString(), "11:7")));
  }

  @Test
  void sliceFromAUseOfAFieldFollowsTheField(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("c.php"), "<?php\nclass C {\n  private $n = 0;\n  function set() { $this->n = 5; }\n  function get() { return $this->n; }\n}\n");
    assertEquals("5 function get() { return $this->n; } in C::get\n  3 private $n = 0; in C\n  4 function set() { $this->n = 5; } in C::set\n",
                 run(0, command(dir, "slice", file.toString(), "5:34")));
  }

  @Test
  void sliceThroughAChainedAssignmentFollowsTheAssignedValue(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("s.php"), "<?php\nclass C {\n  private $n = 0;\n  function reset() { $this->n = 7; }\n  function set($v) { $y = $this->n = $v; return $y; }\n}\n(new C)->set(5);\n");
    assertEquals("5 function set($v) { $y = $this->n = $v; return $y; } in C::set\n  5 function set($v) { $y = $this->n = $v; return $y; } in C::set\n    7 (new C)->set(5); in s.php\n",
                 run(0, command(dir, "slice", file.toString(), "5:50")));
  }

  @Test
  void moveStatementSwapsAMethodWithTheNextOne(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("Shapes.php"), SHAPES);
    String output = run(0, command(dir, "move-statement", file.toString(), "11", "down"));
    assertTrue(output.indexOf("function name()") < output.indexOf("function area(): float {"), output);
    assertTrue(run(1, command(dir, "move-statement", file.toString(), "1", "up")).contains("cannot be moved"));
  }

  @Test
  void moveStatementIndentsTheLineWhereItLands(@TempDir Path dir) throws Exception {
    Path into = Files.writeString(dir.resolve("mv.php"), "<?php\n$x = 'a';\necho $x, \"\\n\";\nif ($x) {\n    echo \"in\\n\";\n}\n");
    assertEquals("<?php\n$x = 'a';\nif ($x) {\n    echo $x, \"\\n\";\n    echo \"in\\n\";\n}\n", run(0, command(dir, "move-statement", into.toString(), "3", "down")));
    Path out = Files.writeString(dir.resolve("mv2.php"), "<?php\n$x = 'a';\nif ($x) {\n    echo \"in\\n\";\n}\n");
    assertEquals("<?php\n$x = 'a';\necho \"in\\n\";\nif ($x) {\n}\n", run(0, command(dir, "move-statement", out.toString(), "4", "up")));
  }

  @Test
  void markersShowImplementationsRecursionAndSeparators(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("Shapes.php"), SHAPES);
    String output = run(0, command(dir, "markers", file.toString()));
    assertTrue(output.contains("\n4: Is&nbsp;<br>&nbsp;&nbsp;&nbsp;&nbsp;implemented&nbsp;by&nbsp;'Circle'\n"), output);
    assertTrue(output.contains("\n11: Implements&nbsp;method&nbsp;in&nbsp;interface&nbsp;'Shape'<br>\n"), output);
    assertTrue(output.contains("\n8: separator\n") && output.contains("\n16: Recursive call\n"), output);
    Path method = Files.writeString(dir.resolve("R.php"), "<?php\nclass R {\n    function f($n) { return $this->f($n - 1); }\n}\n");
    assertTrue(run(0, command(dir, "markers", method.toString())).contains("\n3: Recursive call\n"));
    Path special = Files.writeString(dir.resolve("S.php"), "<?php\nclass Plain {\n    function go() {}\n}\nabstract class Special extends Plain {\n"
                                                           + "    function go() {}\n    static function walk($n) { return static::walk($n - 1); }\n}\n");
    String marks = run(0, command(dir, "markers", special.toString()));
    assertTrue(marks.contains("\n3: Is&nbsp;<br>&nbsp;&nbsp;&nbsp;&nbsp;overridden&nbsp;in&nbsp;class&nbsp;'Special'\n") && marks.contains("\n7: Recursive call\n"), marks);
  }

  @Test
  void concreteMethodOfAnAbstractClassIsOverridden(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("Kid.php"), "<?php\nabstract class Base {\n    public function name(): string { return 'b'; }\n}\n"
                                                         + "class Kid extends Base {\n    public function name(): string { return 'k'; }\n}\n");
    String marks = run(0, command(dir, "markers", file.toString()));
    assertTrue(marks.contains("\n3: Is&nbsp;<br>&nbsp;&nbsp;&nbsp;&nbsp;overridden&nbsp;in&nbsp;class&nbsp;'Kid'\n"), marks);
  }

  @Test
  void breadcrumbsShowTheEnclosingDeclarations(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("Shapes.php"), SHAPES);
    String output = run(0, command(dir, "breadcrumbs", file.toString(), "11:40"));
    assertTrue(output.startsWith("\\App\\Geometry  (") && output.contains("\nCircle  (Class)\narea()  ("), output);
  }

  @Test
  void rearrangePutsMembersInTheRulesOrderWithDependentMethodsAfterTheirCaller(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("Cart.php"), """
      <?php
      class Cart {
          private function sum() { return 1; }
          public function total() { return $this->sum(); }
          protected $items = [];
          public static function create() { return new self(); }
          const LIMIT = 10;
      }
      """);
    assertEquals("""
      <?php
      class Cart {
          const LIMIT = 10;
          protected $items = [];

          public static function create() { return new self(); }

          public function total() { return $this->sum(); }

          private function sum() { return 1; }
      }
      """, run(0, command(dir, "rearrange", file.toString())));
  }

  @Test
  void rearrangeKeepsConstantsInTheirOrder(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("R.php"), "<?php\nclass R {\n    public $b;\n    protected const K = 1;\n    public const J = 2;\n}\n");
    assertEquals("<?php\nclass R {\n    protected const K = 1;\n    public const J = 2;\n    public $b;\n}\n", run(0, command(dir, "rearrange", file.toString())));
  }

  @Test
  void generateAnswersTheChooserWithTheNamedMembersAndRefusesOutsideAClass(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("Point.php"), "<?php\nfunction helper() {}\n\nclass Point {\n    private $x;\n    private $y;\n}\n");
    String output = run(0, command(dir, "generate", file.toString(), "5:5", "constructor", "x"));
    assertTrue(output.contains("    public function __construct($x)\n    {\n        $this->x = $x;\n    }\n}\n"), output);
    assertTrue(output.contains("    /**\n     * @param $x\n     */\n"), output);
    assertTrue(run(1, command(dir, "generate", file.toString(), "2:1", "constructor")).contains("not available at 2:1"));
    assertTrue(run(0, command(dir, "generate", file.toString(), "5:1", "getters", "x")).contains("class Point {\n    /**\n     * @return"));
  }

  @Test
  void generateTypesTheAccessorsOfTypedFields(@TempDir Path dir) throws Exception {
    Files.writeString(Files.createDirectory(dir.resolve(".idea")).resolve("php.xml"),
      "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>");
    Path file = Files.writeString(dir.resolve("Counter.php"), "<?php\nclass Counter {\n    private int $count;\n    private ?string $label;\n}\n");
    String output = run(0, command(dir, "generate", file.toString(), "3:5", "setters", "count"));
    assertTrue(output.contains("    public function setCount(int $count): void\n    {\n"), output);
    assertTrue(run(0, command(dir, "generate", file.toString(), "3:5", "getters", "label")).contains("function getLabel(): ?string\n"));
  }

  @Test
  void generateImplementOffersTheInterfaceAndAbstractMethodsTheClassLacks(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("Point.php"), """
      <?php
      interface Named { public function name(): string; }
      abstract class Shape { abstract public function area(): float; abstract public function id(): int; }
      class Point extends Shape implements Named {
          public function id(): int { return 1; }
      }
      """);
    assertTrue(run(1, command(dir, "generate", file.toString(), "5:44", "implement", "x")).endsWith("lists: [area, name]\n"));
    String output = run(0, command(dir, "generate", file.toString(), "5:44", "implement", "name"));
    assertTrue(output.contains("    public function name(): string\n") && !output.contains("function area(): float\n    {"), output);
  }
}
