package com.jetbrains.php.refactoring;

import host.HostExample;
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
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

/** The PHP refactorings run through the host example's refactor command on a small project. */
class PhpRefactoringCommandsTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, out);
    return out;
  }

  private static Path write(Path dir, String name, String text) throws Exception {
    Path file = dir.resolve(name);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    return file;
  }

  @Test
  void renameFunctionChangesDeclarationAndCallsInOtherFiles(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace App;\nfunction total(array $items) { return count($items); }\n");
    Path use = write(dir, "use.php", "<?php\nnamespace App;\necho total([1, 2]);\necho \\App\\total([]);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "3:11", "sum");
    assertTrue(Files.readString(lib).contains("function sum(array $items)"), out);
    assertTrue(Files.readString(use).contains("echo sum([1, 2]);"), out);
    assertTrue(Files.readString(use).contains("\\App\\sum([])"), out);
  }

  @Test
  void renameFunctionKeepsTheNamespaceOfACallbackString(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nnamespace App;\nfunction f($v) { return $v; }\narray_map('App\\f', [1]);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", file.toString(), "3:10", "g");
    assertTrue(Files.readString(file).endsWith("array_map('App\\g', [1]);\n"), out);
  }

  @Test
  void renameStaticMethodChangesTheMethodPartOfACallbackString(@TempDir Path dir) throws Exception {
    Path file = write(dir, "cb.php", "<?php\nclass Prerun {\n  public static function run() {}\n}\ncall_user_func('Prerun::run');\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", file.toString(), "3:27", "go");
    assertTrue(Files.readString(file).endsWith("call_user_func('Prerun::go');\n"), out);
  }

  @Test
  void renameNamespacePartChangesTheImportsAndQualifiedNamesOfIt(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace App\\Util;\nfunction fmt() {}\n");
    Path use = write(dir, "use.php", "<?php\nuse function App\\Util\\fmt;\n\\App\\Util\\fmt();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "2:15", "Tools");
    assertEquals("<?php\nuse function App\\Tools\\fmt;\n\\App\\Tools\\fmt();\n", Files.readString(use), out);
  }

  @Test
  void renameNamespaceChangesItsImportsAndKeepsAnAlias(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace App\\Util;\nfunction fmt() {}\n");
    Path use = write(dir, "use.php", "<?php\nuse App\\Util;\nuse App\\Util as U;\nUtil\\fmt();\nU\\fmt();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "2:15", "Tools");
    assertEquals("<?php\nuse App\\Tools;\nuse App\\Tools as U;\nTools\\fmt();\nU\\fmt();\n", Files.readString(use), out);
  }

  @Test
  void renameClassRenamesItsFileWithTheNewDeclarationAndTheImportsElsewhere(@TempDir Path dir) throws Exception {
    write(dir, "src/User.php", "<?php\nnamespace App;\n\nclass User {}\n");
    Path use = write(dir, "src/run.php", "<?php\nnamespace Main;\n\nuse App\\User;\n\n$u = new User();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", dir.resolve("src/User.php").toString(), "4:7", "Person");
    assertFalse(Files.exists(dir.resolve("src/User.php")), out);
    assertEquals("<?php\nnamespace App;\n\nclass Person {}\n", Files.readString(dir.resolve("src/Person.php")), out);
    assertEquals("<?php\nnamespace Main;\n\nuse App\\Person;\n\n$u = new Person();\n", Files.readString(use), out);
  }

  @Test
  void renameParameterRenamesTheNamedArgumentsOfItsCalls(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "a.php", "<?php\nfunction area(float $w) { return $w * $w; }\necho area(w: 2.0);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", file.toString(), "2:21", "width");
    assertEquals("<?php\nfunction area(float $width) { return $width * $width; }\necho area(width: 2.0);\n", Files.readString(file), out);
  }

  @Test
  void renameParameterRenamesItsParamTag(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\n/** @param float $v the value */\nfunction f(float $v) { return $v; }\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", file.toString(), "3:18", "amount");
    assertEquals("<?php\n/** @param float $amount the value */\nfunction f(float $amount) { return $amount; }\n", Files.readString(file), out);
  }

  @Test
  void renameParameterRenamesTheNamedArgumentOfACallThroughAFunctionImport(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path lib = write(dir, "f.php", "<?php\nnamespace N;\nfunction twice(int $n) { return $n * 2; }\n");
    Path use = write(dir, "m.php", "<?php\nuse function N\\twice;\necho twice(n: 1);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "3:21", "count");
    assertEquals("<?php\nuse function N\\twice;\necho twice(count: 1);\n", Files.readString(use), out);
  }

  @Test
  void renamePromotedConstructorParameterRenamesTheNamedArgumentOfNew(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "b.php", "<?php\nclass Box { public function __construct(public int $size) {} }\necho (new Box(size: 5))->size;\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", file.toString(), "2:53", "width");
    assertEquals("<?php\nclass Box { public function __construct(public int $width) {} }\necho (new Box(width: 5))->width;\n", Files.readString(file), out);
  }

  @Test
  void renameAtTheClassNameOfNewRenamesThatClassNotTheInheritedConstructor(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace App;\nclass Item { function __construct($t) {} }\nclass Book extends Item {}\nclass Disc extends Item {}\n");
    Path main = write(dir, "main.php", "<?php\nuse App\\Book as Volume;\n$v = new Volume('Dune');\n$d = new \\App\\Disc('x');\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", main.toString(), "3:11", "Tome");
    assertTrue(Files.readString(lib).contains("class Tome extends Item {}\nclass Disc extends Item {}"), out);
    assertEquals("<?php\nuse App\\Tome as Volume;\n$v = new Volume('Dune');\n$d = new \\App\\Disc('x');\n", Files.readString(main), out);
  }

  @Test
  void renameAtAConstructorRenamesItsClass(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path box = write(dir, "Box.php", "<?php\nclass Shape { public function __construct(protected string $name) {} }\n" +
                                     "class Box extends Shape { public function __construct(public int $size) { parent::__construct('box'); } }\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", box.toString(), "2:31", "init");
    assertEquals("<?php\nclass init { public function __construct(protected string $name) {} }\n" +
                 "class Box extends init { public function __construct(public int $size) { parent::__construct('box'); } }\n", Files.readString(box), out);
  }

  @Test
  void renameClassChangesAnIncludePathMadeFromDir(@TempDir Path dir) throws Exception {
    write(dir, "src/Circle.php", "<?php\nclass Circle {}\n");
    Path main = write(dir, "main.php", "<?php\nrequire_once __DIR__ . '/src/Circle.php';\n$c = new Circle();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", dir.resolve("src/Circle.php").toString(), "2:7", "Round");
    assertEquals("<?php\nrequire_once __DIR__ . '/src/Round.php';\n$c = new Round();\n", Files.readString(main), out);
  }

  @Test
  void renameClassToTheNameOfAnotherClassIsAConflict(@TempDir Path dir) throws Exception {
    Path circle = write(dir, "src/Circle.php", "<?php\nclass Circle {}\n");
    write(dir, "src/Square.php", "<?php\nclass Square {}\n");
    String out = run(1, "--project", dir.toString(), "refactor", "rename", circle.toString(), "2:7", "Square");
    assertTrue(out.contains("error: conflict: ") && out.contains("already contains Square.php"), out);
    assertEquals("<?php\nclass Circle {}\n", Files.readString(circle), out);
  }

  @Test
  void renameClassKeepsTheAliasOfAnImportAndItsUses(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "Mailer.php", "<?php\nnamespace Lib;\nclass Mailer {}\n");
    Path use = write(dir, "main.php", "<?php\nuse Lib\\Mailer as M;\n$x = new M();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "3:7", "Sender");
    assertEquals("<?php\nuse Lib\\Sender as M;\n$x = new M();\n", Files.readString(use), out);
  }

  @Test
  void renameConstantKeepsTheAliasOfAnImportAndItsUses(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "src/consts.php", "<?php\nnamespace App\\Util;\n\nconst SEP = \" | \";\n");
    Path use = write(dir, "main.php", "<?php\nnamespace App\\Main;\nuse const App\\Util\\SEP as SEPARATOR;\necho \"a\", SEPARATOR, \"b\\n\";\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "4:7", "GLUE");
    assertEquals("<?php\nnamespace App\\Main;\nuse const App\\Util\\GLUE as SEPARATOR;\necho \"a\", SEPARATOR, \"b\\n\";\n", Files.readString(use), out);
  }

  @Test
  void renameClassChangesItsNameInAGroupUse(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "Mailer.php", "<?php\nnamespace Lib;\nclass Mailer {}\n");
    Path use = write(dir, "main.php", "<?php\nuse Lib\\{Mailer};\n$x = new Mailer();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "3:7", "Sender");
    assertEquals("<?php\nuse Lib\\{Sender};\n$x = new Sender();\n", Files.readString(use), out);
  }

  @Test
  void renameClassChangesItsQualifiedNameInADocTag(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "Mailer.php", "<?php\nnamespace Lib;\nclass Mailer {}\n");
    Path use = write(dir, "main.php", "<?php\n/** @var \\Lib\\Mailer $x */\n$x = null;\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "3:7", "Sender");
    assertEquals("<?php\n/** @var \\Lib\\Sender $x */\n$x = null;\n", Files.readString(use), out);
  }

  @Test
  void renameClassChangesAnImportedNameInADocTag(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "Mailer.php", "<?php\nnamespace Lib;\nclass Mailer {}\n");
    Path use = write(dir, "main.php", "<?php\nnamespace App;\nuse Lib\\Mailer;\n/** @var Mailer $x */\n$x = null;\n");
    String out = run(0, "--project", dir.toString(), "refactor", "rename", lib.toString(), "3:7", "Sender");
    assertEquals("<?php\nnamespace App;\nuse Lib\\Sender;\n/** @var Sender $x */\n$x = null;\n", Files.readString(use), out);
  }

  @Test
  void renameMethodReachesCallsThroughThis(@TempDir Path dir) throws Exception {
    Path file = write(dir, "Cart.php", "<?php\nclass Cart {\n  function add($x) { return $this->check($x); }\n  function check($x) { return $x > 0; }\n}\n");
    run(0, "--project", dir.toString(), "refactor", "rename", file.toString(), "4:12", "isValid");
    String text = Files.readString(file);
    assertTrue(text.contains("$this->isValid($x)"), text);
    assertTrue(text.contains("function isValid($x)"), text);
  }

  @Test
  void renameToAnEmptyNameIsRefused(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nfunction f() {}\nf();\n");
    String out = run(1, "--project", dir.toString(), "refactor", "rename", file.toString(), "2:10", "");
    assertTrue(out.contains("error:") && out.contains("empty"), out);
    assertEquals("<?php\nfunction f() {}\nf();\n", Files.readString(file));
  }

  @Test
  void renameFieldOntoAnExistingFieldIsAConflictAndChangesNothing(@TempDir Path dir) throws Exception {
    String text = "<?php\nclass P {\n  private $a;\n  private $b;\n  function f() { return $this->a; }\n}\n";
    Path file = write(dir, "p.php", text);
    String out = run(1, "--project", dir.toString(), "refactor", "rename", file.toString(), "3:12", "b");
    assertTrue(out.contains("conflict:"), out);
    assertEquals(text, Files.readString(file));
  }

  @Test
  void extractMethodMovesSelectedStatementsIntoANewMethod(@TempDir Path dir) throws Exception {
    Path file = write(dir, "Calc.php",
                      "<?php\nclass Calc {\n  function run($a, $b) {\n    $s = $a + $b;\n    echo $s;\n  }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "extract-method", file.toString(), "4:5-5:13");
    String text = Files.readString(file);
    assertTrue(text.contains("function extracted($a, $b)"), out + text);
    assertTrue(text.contains("$this->extracted($a, $b);"), text);
  }

  @Test
  void extractMethodOnAPartOfAStatementIsAnError(@TempDir Path dir) throws Exception {
    String text = "<?php\nfunction f($a) {\n  $x = $a + 1;\n}\n";
    Path file = write(dir, "bad.php", text);
    String out = run(1, "--project", dir.toString(), "refactor", "extract-method", file.toString(), "3:5-3:10");
    assertTrue(out.contains("error:"), out);
    assertEquals(text, Files.readString(file));
  }

  @Test
  void extractMethodRefusesANameThatIsNoIdentifierAndLeavesTheFile(@TempDir Path dir) throws Exception {
    String text = "<?php\nfunction f($a) {\n  $b = $a + 1;\n  echo $b;\n}\n";
    Path file = write(dir, "f.php", text);
    String out = run(1, "--project", dir.toString(), "refactor", "extract-method", file.toString(), "3:3-4:11", "1cube");
    assertTrue(out.contains("error: '1cube' is not a valid identifier"), out);
    assertEquals(text, Files.readString(file));
  }

  @Test
  void extractMethodDeclaresNoReturnTypeWhereMixedJoinsAnotherType(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "S.php", "<?php\nclass S {\n  function run() {\n    $sum = 0;\n    foreach (['a'] as $w) {\n"
                                    + "      $sum = $sum + strlen($w);\n    }\n    echo $sum;\n  }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "extract-method", file.toString(), "5:5-7:6", "sumLengths");
    assertTrue(Files.readString(file).matches("(?s).*function sumLengths\\(\\$sum\\)\\s*\\{.*"), out);
  }

  @Test
  void extractMethodDeclaresNoReturnTypeWhereAPartOfTheValueIsOfUnknownType(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "main.php", "<?php\n$m = json_decode('{\"a\":\"x\"}', true);\n$val = $m[\"a\"] ?? 0;\necho $val, \"\\n\";\n");
    String out = run(0, "--project", dir.toString(), "refactor", "extract-method", file.toString(), "3:8-3:20", "pickVal");
    assertTrue(Files.readString(file).matches("(?s).*function pickVal\\(\\$m\\)\\s*\\{.*"), out);
  }

  @Test
  void introduceVariableReplacesTheExpressionAndItsOccurrences(@TempDir Path dir) throws Exception {
    Path file = write(dir, "iv.php", "<?php\nfunction f($a) {\n  echo $a * 2;\n  return $a * 2;\n}\n");
    Path size = write(dir, "size.php", "<?php\n$size = [2, 3];\necho $size[0] * $size[1];\n");
    // without a screen the occurrences chooser takes its first choice (this occurrence only) unless the setting names all
    System.setProperty("refactoring.occurrences", "all");
    try {
      run(0, "--project", dir.toString(), "refactor", "introduce-variable", file.toString(), "3:8-3:14");
      run(0, "--project", dir.toString(), "refactor", "introduce-variable", size.toString(), "3:7", "n");
    }
    finally {
      System.clearProperty("refactoring.occurrences");
    }
    // the variable that the assignment writes is no occurrence
    assertEquals("<?php\n$size = [2, 3];\n$n = $size;\necho $n[0] * $n[1];\n", Files.readString(size));
    String text = Files.readString(file);
    // the spacing around "=" is the PHP formatter's
    assertTrue(text.matches("(?s).*\\$\\w+ ?= ?\\$a \\* 2;.*"), text);
    assertFalse(text.contains("return $a * 2;"), text);
  }

  @Test
  void introduceVariableAtTheTopLevelOfAFile(@TempDir Path dir) throws Exception {
    Path file = write(dir, "top.php", "<?php\nfunction add($a, $b) { return $a + $b; }\necho add(1, 2) . 'x';\n");
    // the end of a selection is exclusive: 3:6-3:15 is "add(1, 2)"
    run(0, "--project", dir.toString(), "refactor", "introduce-variable", file.toString(), "3:6-3:15");
    String text = Files.readString(file);
    assertTrue(text.matches("(?s).*\\$(\\w+) ?= ?add\\(1, 2\\);.*echo \\$\\1 \\. 'x';.*"), text);
  }

  @Test
  void introduceConstantTakesItsNameAndRefusesAnInvalidOne(@TempDir Path dir) throws Exception {
    String text = "<?php\nclass Order {\n  function total($a) { return $a * 1.2; }\n}\n";
    Path file = write(dir, "Order.php", text);
    String out = run(1, "--project", dir.toString(), "refactor", "introduce-constant", file.toString(), "3:36-3:39", "9bad");
    assertTrue(out.contains("error: 9bad is not a valid identifier"), out);
    assertEquals(text, Files.readString(file));
    out = run(0, "--project", dir.toString(), "refactor", "introduce-constant", file.toString(), "3:36-3:39", "RATE");
    assertTrue(Files.readString(file).matches("(?s).*const RATE = 1\\.2;.*return \\$a \\* self::RATE;.*"), out);
  }
  @Test
  void introduceConstantInAMethodIsAClassConstantAndInAFunctionAFileConstant(@TempDir Path dir) throws Exception {
    Path calc = write(dir, "Calc.php", "<?php\nclass Calc {\n  public function f($x) { return $x * 2; }\n}\n");
    Path fn = write(dir, "fn.php", "<?php\nfunction g($x) {\n  return $x * 3;\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "introduce-constant", calc.toString(), "3:39-3:40", "FACTOR");
    assertTrue(Files.readString(calc).contains("  const FACTOR = 2;") && !Files.readString(calc).contains("static"), out);
    out = run(0, "--project", dir.toString(), "refactor", "introduce-constant", fn.toString(), "3:15-3:16", "FACTOR");
    assertEquals("<?php\nconst FACTOR = 3;\nfunction g($x) {\n  return $x * FACTOR;\n}\n", Files.readString(fn), out);
  }

  @Test
  void introduceConstantMovedToAnotherClassReadsItByItsQualifiedName(@TempDir Path dir) throws Exception {
    Path file = write(dir, "e.php", "<?php\nnamespace App;\nclass Consts {\n}\nclass K {\n  function area($r) { return 3.14 * $r; }\n}\n");
    System.setProperty("php.introduce.constant.move", "true");
    try {
      String out = run(0, "--project", dir.toString(), "refactor", "introduce-constant", file.toString(), "6:30-6:34", "PI", "App\\Consts");
      assertTrue(Files.readString(file).contains("  function area($r) { return \\App\\Consts::PI * $r; }"), out);
    }
    finally {
      System.clearProperty("php.introduce.constant.move");
    }
  }

  @Test
  void theNamesGivenAreTypedInTheInPlaceTemplates(@TempDir Path dir) throws Exception {
    String text = "<?php\nclass C {\n    function run($a, $b) {\n        $s = $a + $b;\n        echo $s * 2;\n    }\n}\n";
    Path file = write(dir, "C.php", text);
    Path other = write(dir, "D.php", text.replace("class C", "class D"));
    String out = run(0, "--project", dir.toString(), "refactor", "introduce-variable", file.toString(), "5:14-5:20", "double");
    assertTrue(Files.readString(file).contains("$double = $s * 2;\n        echo $double;"), out);
    out = run(0, "--project", dir.toString(), "refactor", "extract-method", other.toString(), "4:9-5:21", "sum");
    assertTrue(Files.readString(other).matches("(?s).*\\$this->sum\\(\\$a, \\$b\\);.*function sum\\(\\$a, \\$b\\).*"), out);
  }



  @Test
  void introduceFieldDeclaresTheFieldWithTheValueAndReadsIt(@TempDir Path dir) throws Exception {
    Path file = write(dir, "Order.php", "<?php\nclass Order {\n  function total($a) { return $a * 1.2; }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "introduce-field", file.toString(), "3:36-3:39");
    assertTrue(Files.readString(file).matches("(?s).*private\\s+\\$(\\w+) = 1\\.2;.*return \\$a \\* \\$this->\\1;.*"), out);
  }
  @Test
  void introduceFieldTakesTheGivenNameAndItsInitializationIsLaidOutInTheMethod(@TempDir Path dir) throws Exception {
    Path file = write(dir, "O.php", "<?php\nclass O {\n    function f($a) {\n        echo 1;\n        return $a * 3;\n    }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "introduce-field", file.toString(), "5:16-5:22", "tripled");
    assertTrue(Files.readString(file).contains("\n        $this->tripled = $a * 3;\n        return $this->tripled;\n"), out);
  }


  @Test
  void introduceFieldOfACallIsInitializedInTheConstructor(@TempDir Path dir) throws Exception {
    Path file = write(dir, "N.php", "<?php\nclass N {\n    function nine() {\n        return strlen('abc') * 3;\n    }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "introduce-field", file.toString(), "4:16-4:33", "len");
    assertTrue(Files.readString(file).matches(
      "(?s).*function __construct\\(\\)\\s*\\{\\s*\\$this->len = strlen\\('abc'\\) \\* 3;.*return \\$this->len;.*"), out);
  }

  @Test
  void extractInterfaceWritesTheInterfaceFileAndImplementsIt(@TempDir Path dir) throws Exception {
    Path file = write(dir, "src/Plain.php", "<?php\nclass Plain {\n  public function run() {}\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "extract-interface", file.toString(), "2:7", "Runs");
    assertEquals("<?php\nclass Plain implements Runs\n{\n  public function run() {}\n}\n", Files.readString(file), out);
    assertEquals("<?php\n\ninterface Runs\n{\n    public function run();\n}\n", Files.readString(dir.resolve("src/Runs.php")), out);
  }
  @Test
  void extractClassWritesTheNewClassFileFromItsTemplate(@TempDir Path dir) throws Exception {
    Path file = write(dir, "Shop.php", "<?php\nclass Shop {\n    public $name = \"a\";\n    public function hello() { return $this->name; }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "PhpExtractClassAction", file.toString(), "3:13", "X", dir.toString(), "Part");
    assertEquals("<?php\n\nnamespace X;\n\nclass Part\n{\n    public $name = \"a\";\n}\n", Files.readString(dir.resolve("Part.php")), out);
    assertTrue(Files.readString(file).contains("return $this->part->name;"), out);
  }

  @Test
  void extractClassMakesTheDelegatePublicWhenAnotherClassCallsAMovedMethod(@TempDir Path dir) throws Exception {
    Path file = write(dir, "Shop.php", "<?php\nclass Shop {\n    public function price() { return 5; }\n}\n");
    Path till = write(dir, "Till.php", "<?php\nclass Till {\n    public function ring(Shop $shop) { return $shop->price(); }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "PhpExtractClassAction", file.toString(), "3:21", "X", dir.toString(), "Part");
    assertTrue(Files.readString(till).contains("return $shop->part->price();"), out);
    assertTrue(Files.readString(file).contains("public $part;"), out);
  }

  @Test
  void extractInterfaceOfANamespacedClassGoesBesideItAndAnExistingClassNameIsRefused(@TempDir Path dir) throws Exception {
    Path file = write(dir, "src/Geometry/Circle.php", "<?php\nnamespace Geometry;\n\nclass Circle {\n  public function d() { return 2; }\n}\n");
    write(dir, "src/Geometry/Base.php", "<?php\nnamespace Geometry;\n\nclass Base {}\n");
    String out = run(1, "--project", dir.toString(), "refactor", "extract-interface", file.toString(), "4:7", "Base");
    assertTrue(out.contains("A class with this name already exists in Base.php"), out);
    out = run(0, "--project", dir.toString(), "refactor", "extract-interface", file.toString(), "4:7", "HasDiameter");
    assertTrue(Files.exists(dir.resolve("src/Geometry/HasDiameter.php")), out);
  }
  @Test
  void extractInterfaceInAFlatFolderGoesBesideTheClassAndOnItsLine(@TempDir Path dir) throws Exception {
    Path file = write(dir, "src/Circle.php", "<?php\nnamespace App\\Geo;\n\nclass Circle\n{\n  public function d() { return 2; }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "extract-interface", file.toString(), "4:7", "Scalable");
    assertTrue(Files.exists(dir.resolve("src/Scalable.php")), out);
    assertTrue(Files.readString(file).contains("\nclass Circle implements Scalable\n{\n"), out);
  }


  @Test
  void pullUpPutsTheMethodAfterTheMethodsOfTheSuperclass(@TempDir Path dir) throws Exception {
    Path shape = write(dir, "Shape.php", "<?php\nclass Shape {\n  const UNIT = 'cm';\n  public function area() { return 0; }\n}\n");
    Path square = write(dir, "Square.php", "<?php\nclass Square extends Shape {\n  public function describe() { return 'square'; }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "pull-up", square.toString(), "3:19");
    String text = Files.readString(shape);
    assertTrue(text.indexOf("function area()") < text.indexOf("function describe()") && text.indexOf("const UNIT") < text.indexOf("function area()"), out);
    assertFalse(Files.readString(square).contains("describe"), out);
  }

  @Test
  void pullUpLeavesNoIndentedBlankLineWhereTheMethodWas(@TempDir Path dir) throws Exception {
    write(dir, "Shape.php", "<?php\nclass Shape {\n}\n");
    Path square = write(dir, "Square.php", "<?php\nclass Square extends Shape {\n  public function side() { return 1; }\n\n  public function describe() { return 2; }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "pull-up", square.toString(), "5:20");
    assertFalse(Files.readString(square).matches("(?s).*\\n[ \\t]+\\n.*"), out);
  }

  @Test
  void pushDownMovesTheMethodIntoEachSubclass(@TempDir Path dir) throws Exception {
    Path shape = write(dir, "Shape.php", "<?php\nclass Shape {\n  public function area() { return 0; }\n  public function describe() { return 'x'; }\n}\n");
    Path square = write(dir, "Square.php", "<?php\nclass Square extends Shape {\n  public function side() { return 1; }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "push-down", shape.toString(), "4:19");
    assertFalse(Files.readString(shape).contains("describe"), out);
    String text = Files.readString(square);
    assertTrue(text.indexOf("function side()") < text.indexOf("function describe()"), out);
  }
  @Test
  void pushDownOfAMethodTheClassUsesIsAConflictNamingTheKinds(@TempDir Path dir) throws Exception {
    Path shape = write(dir, "Shape.php", "<?php\nclass Shape {\n  function a() { return $this->b(); }\n  function b() { return 1; }\n}\nclass Dot extends Shape {}\n");
    String out = run(1, "--project", dir.toString(), "refactor", "push-down", shape.toString(), "4:13");
    assertTrue(out.contains("error: conflict: class Shape uses method b, which is pushed down"), out);
  }
  @Test
  void pushDownFromAClassWithoutSubclassesAsksInWholeSentences(@TempDir Path dir) throws Exception {
    Path lone = write(dir, "Lone.php", "<?php\nclass Lone {\n  public function a() { return 1; }\n}\n");
    List<String> asked = new ArrayList<>();
    Logger messages = Logger.getLogger("#com.intellij.openapi.ui.Messages");
    Handler handler = new Handler() {
      @Override public void publish(LogRecord record) { asked.add(record.getMessage()); }
      @Override public void flush() { }
      @Override public void close() { }
    };
    messages.addHandler(handler);
    try {
      run(0, "--project", dir.toString(), "refactor", "push-down", lone.toString(), "3:19");
    }
    finally {
      messages.removeHandler(handler);
    }
    assertTrue(asked.toString().contains("Class Lone does not have inheritors. Pushing the members down will delete them."), asked.toString());
  }


  @Test
  void inlineVariableReplacesItsUsesWithTheValue(@TempDir Path dir) throws Exception {
    Path file = write(dir, "in.php", "<?php\nfunction f($a) {\n  $double = $a * 2;\n  return $double + 1;\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "inline", file.toString(), "3:4");
    String text = Files.readString(file);
    assertTrue(text.matches("(?s).*return \\(?\\$a \\* 2\\)? \\+ 1;.*") && !text.contains("$double"), out);
  }

  @Test
  void inlineMethodPutsItsValueInPlaceOfACallInAnotherFile(@TempDir Path dir) throws Exception {
    Path calc = write(dir, "Calc.php", "<?php\nclass Calc {\n  public function twice($x) { return $x * 2; }\n}\n");
    Path main = write(dir, "main.php", "<?php\n$c = new Calc();\necho $c->twice(3);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "inline", calc.toString(), "3:20");
    assertTrue(Files.readString(main).matches("(?s).*echo \\(?3 \\* 2\\)?;.*"), out);
    assertFalse(Files.readString(calc).contains("twice"), out);
  }

  @Test
  void inlineTopLevelFunctionPutsItsValueAtEachCallAndKeepsTheRestOfTheFile(@TempDir Path dir) throws Exception {
    Path main = write(dir, "main.php", "<?php\nfunction half($v) { return $v / 2; }\necho half(8), \"\\n\";\necho half(3), \"\\n\";\n");
    String out = run(0, "--project", dir.toString(), "refactor", "inline", main.toString(), "2:11");
    assertEquals("<?php\necho (8 / 2), \"\\n\";\necho (3 / 2), \"\\n\";\n", Files.readString(main), out);
  }

  @Test
  void inlineMethodLeavesNoDoubleBlankLineAndRefusesAProtectedFieldOutsideItsClass(@TempDir Path dir) throws Exception {
    Path dog = write(dir, "Dog.php", "<?php\nclass Dog {\n  public $name = 'Rex';\n\n  function bark() { return $this->name; }\n}\n");
    Path main = write(dir, "main.php", "<?php\n$d = new Dog();\necho $d->bark();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "inline", dog.toString(), "5:13");
    assertEquals("<?php\nclass Dog {\n  public $name = 'Rex';\n}\n", Files.readString(dog), out);
    String text = "<?php\nclass Cat {\n  protected $name = 'Tom';\n  function purr() { return $this->name; }\n}\n";
    Path cat = write(dir, "Cat.php", text);
    write(dir, "main.php", "<?php\n$c = new Cat();\necho $c->purr();\n");
    out = run(1, "--project", dir.toString(), "refactor", "inline", cat.toString(), "4:13");
    assertTrue(out.contains("$this->name is not accessible from the call site"), out);
    assertEquals(text, Files.readString(cat), out);
  }

  @Test
  void inlineStaticMethodWritesSelfAsTheClassItIsCalledThrough(@TempDir Path dir) throws Exception {
    Path file = write(dir, "s.php", "<?php\nclass Shop {\n  public static $cur = 'EUR';\n  static function cur() { return self::$cur; }\n}\necho Shop::cur();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "inline", file.toString(), "4:19");
    assertTrue(Files.readString(file).matches("(?s).*echo \\(?Shop::\\$cur\\)?;\n"), out);
  }


  @Test
  void moveFunctionIntoAClassAsAStaticMethod(@TempDir Path dir) throws Exception {
    Path file = write(dir, "f.php", "<?php\nclass Tools {\n  public function a() {}\n}\nfunction twice($x) { return $x * 2; }\necho twice(3);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", file.toString(), "5:10", "\\Tools");
    String text = Files.readString(file);
    assertTrue(text.matches("(?s)<\\?php\\s*class Tools \\{.*static function twice\\(\\$x\\).*\\}.*echo Tools::twice\\(3\\);\\s*"), out);
  }

  @Test
  void moveFunctionIntoAClassOfAnotherFileRewritesItsCalls(@TempDir Path dir) throws Exception {
    Path tools = write(dir, "Tools.php", "<?php\nnamespace App;\nclass Tools {}\n");
    Path main = write(dir, "main.php", "<?php\nuse App\\Tools;\nfunction twice($x) { return $x * 2; }\necho twice(3);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", main.toString(), "3:10", "\\App\\Tools");
    assertTrue(Files.readString(tools).contains("static function twice($x)"), out);
    assertTrue(Files.readString(main).contains("echo Tools::twice(3);"), out);
  }

  @Test
  void moveFunctionIntoAClassRewritesTheCallInAFileNotOpened(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace App;\nclass Tools {}\nfunction twice($x) { return $x * 2; }\n");
    Path main = write(dir, "main.php", "<?php\nuse App\\Tools;\nuse function App\\twice;\necho twice(3);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", lib.toString(), "4:10", "App\\Tools");
    assertTrue(Files.readString(main).contains("echo Tools::twice(3);"), out);
  }

  @Test
  void moveConstantIntoAClassDropsItsImportAndRewritesItsUses(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace App;\nconst RATE = 2;\nclass Tools {}\n");
    Path main = write(dir, "main.php", "<?php\nuse App\\Tools;\nuse const App\\RATE;\necho RATE;\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", lib.toString(), "3:7", "App\\Tools");
    assertTrue(Files.readString(main).matches("<\\?php\nuse App\\\\Tools;\n+echo Tools::RATE;\n"), out);
  }

  @Test
  void changeSignatureAddsAParameterWithTheCallSiteValue(@TempDir Path dir) throws Exception {
    Path file = write(dir, "cs.php", "<?php\nfunction greet($name) { return $name; }\ngreet('a');\n");
    run(0, "--project", dir.toString(), "refactor", "change-signature", file.toString(), "2:11", "greet", "",
        "parameters=$name, $loud = false::true");
    String text = Files.readString(file);
    assertTrue(text.contains("function greet($name, $loud = false)"), text);
    assertTrue(text.contains("greet('a', true)"), text);
  }

  @Test
  void changeSignatureKeepsTheModifiersOfAPromotedParameter(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "Tag.php", "<?php\nclass Tag {\n  public function __construct(public readonly string $label) {}\n}\nnew Tag('a');\n");
    String out = run(0, "--project", dir.toString(), "refactor", "change-signature", file.toString(), "3:19", "__construct", "",
                     "parameters=string $label, int $weight = 1::2");
    assertTrue(Files.readString(file).contains("__construct(public readonly string $label, int $weight = 1)"), out);
  }

  @Test
  void changeSignatureKeepsNamedArgumentsForTheirParameters(@TempDir Path dir) throws Exception {
    write(dir, ".idea/php.xml", "<project version=\"4\"><component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/></project>\n");
    Path file = write(dir, "box.php", "<?php\nfunction box(string $label, int $weight = 1, string $unit = 'kg') { return \"$label=$weight$unit\"; }\n" +
                                      "echo box(weight: 2, label: 'c'), box('d', unit: 'g');\n");
    String out = run(0, "--project", dir.toString(), "refactor", "change-signature", file.toString(), "2:10", "box", "",
                     "parameters=string $label, string $unit = 'kg', int $weight = 1, bool $loud = false::false");
    assertTrue(Files.readString(file).contains("echo box(label: 'c', weight: 2, loud: false), box('d', unit: 'g', loud: false);"), out);
  }

  @Test
  void changeSignatureRemovesTheLastParamTagWithItsLeadingAsterisk(@TempDir Path dir) throws Exception {
    Path file = write(dir, "sum.php", "<?php\n/** @param int $a the a\n * @param int $b the b */\nfunction sum2(int $a, int $b = 2) { return $a; }\n");
    String out = run(0, "--project", dir.toString(), "refactor", "change-signature", file.toString(), "4:10", "sum2", "", "parameters=int $a");
    assertTrue(Files.readString(file).startsWith("<?php\n/** @param int $a the a\n */\nfunction sum2(int $a)"), out);
  }

  @Test
  void safeDeleteOfAnUsedFunctionReportsTheUsage(@TempDir Path dir) throws Exception {
    String text = "<?php\nfunction used() {}\nused();\n";
    Path file = write(dir, "sd.php", text);
    String out = run(1, "--project", dir.toString(), "refactor", "safe-delete", file.toString(), "2:11");
    assertTrue(out.contains("conflict:"), out);
    assertEquals(text, Files.readString(file));
  }
  @Test
  void safeDeleteOnABlankLineIsRefused(@TempDir Path dir) throws Exception {
    String text = "<?php\nfunction a() {}\n\nfunction b() {}\n";
    Path file = write(dir, "sd.php", text);
    String out = run(1, "--project", dir.toString(), "refactor", "safe-delete", file.toString(), "3:1");
    assertTrue(out.contains("nothing to delete at the caret"), out);
    assertEquals(text, Files.readString(file));
  }


  @Test
  void unknownRefactoringIsReported(@TempDir Path dir) throws Exception {
    Path file = write(dir, "x.php", "<?php\n");
    assertTrue(run(1, "--project", dir.toString(), "refactor", "no-such-refactoring", file.toString(), "1:1")
                 .contains("unknown refactoring"));
  }

  @Test
  void moveClassToAnotherNamespaceUpdatesDeclarationAndImports(@TempDir Path dir) throws Exception {
    Path model = write(dir, "src/User.php", "<?php\nnamespace App;\n\nclass User {\n  function id() { return 1; }\n}\n");
    Path use = write(dir, "src/run.php", "<?php\nnamespace Main;\n\nuse App\\User;\n\n$u = new User();\n$v = new \\App\\User();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", model.toString(), "4:7", "App\\Model");
    assertTrue(Files.readString(model).contains("namespace App\\Model;"), out);
    String text = Files.readString(use);
    assertTrue(text.contains("use App\\Model\\User;"), text);
    assertTrue(text.contains("new \\App\\Model\\User()"), text);
  }

  @Test
  void moveClassImportsTheFunctionsAndConstantsOfItsOldNamespace(@TempDir Path dir) throws Exception {
    write(dir, "src/Util/funcs.php", "<?php\nnamespace App\\Util;\n\nconst SEP = \"|\";\nfunction pad(string $s): string { return $s; }\n");
    Path printer = write(dir, "src/Util/Printer.php", "<?php\nnamespace App\\Util;\n\n"
      + "class Printer { public function line(string $s): string { return pad($s) . SEP; } }\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", printer.toString(), "4:8", "App\\Output");
    assertEquals("<?php\nnamespace App\\Output;\n\nuse function App\\Util\\pad;\nuse const App\\Util\\SEP;\n\n"
                 + "class Printer { public function line(string $s): string { return pad($s) . SEP; } }\n", Files.readString(printer), out);
  }

  @Test
  void moveAtTheClassNameOfNewMovesTheClass(@TempDir Path dir) throws Exception {
    Path box = write(dir, "Box.php", "<?php\nnamespace App;\nclass Box { function __construct($n) {} }\n");
    Path main = write(dir, "main.php", "<?php\nuse App\\Box;\n$b = new Box(3);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", main.toString(), "3:10", "App\\Storage");
    assertTrue(Files.readString(box).contains("namespace App\\Storage;"), out);
    assertTrue(Files.readString(main).contains("use App\\Storage\\Box;"), out);
  }

  @Test
  void moveNamespaceRenamesItsStatementAndQualifiedNames(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace Old\\Tools;\n\nclass Box {}\n");
    Path use = write(dir, "use.php", "<?php\nuse Old\\Tools\\Box;\n$b = new \\Old\\Tools\\Box();\n// Old\\Tools stays in comments\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", lib.toString(), "2:1", "New\\Tools");
    assertTrue(Files.readString(lib).contains("namespace New\\Tools;"), out);
    String text = Files.readString(use);
    assertTrue(text.contains("use New\\Tools\\Box;"), text);
    assertTrue(text.contains("new \\New\\Tools\\Box()"), text);
    assertTrue(text.contains("// Old\\Tools stays in comments"), text);
  }

  @Test
  void moveClassToAnInvalidNamespaceIsRefused(@TempDir Path dir) throws Exception {
    Path model = write(dir, "User.php", "<?php\nnamespace App;\nclass User {}\n");
    String out = run(1, "--project", dir.toString(), "refactor", "move", model.toString(), "3:7", "App\\9bad");
    assertTrue(out.contains("error:"), out);
    assertEquals("<?php\nnamespace App;\nclass User {}\n", Files.readString(model));
  }

  @Test
  void findUsagesListsCallsInAllFilesAndChangesNothing(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nfunction total($a) { return $a; }\n");
    Path use = write(dir, "use.php", "<?php\necho total(1);\necho total(2);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "find-usages", lib.toString(), "2:10");
    assertTrue(out.contains("use.php:2:6: echo total(1);"), out);
    assertTrue(out.contains("use.php:3:6: echo total(2);"), out);
    assertTrue(out.contains("2 usages"), out);
    assertFalse(out.contains("nothing changed"), out);
    assertEquals("<?php\necho total(1);\necho total(2);\n", Files.readString(use));
  }

  @Test
  void findUsagesOfAClassLeavesOutThisAsTheFilteringRuleDoes(@TempDir Path dir) throws Exception {
    Path file = write(dir, "Box.php", "<?php\nclass Box {\n  private $w = 1;\n  function w() { return $this->w; }\n}\n$b = new Box();\n");
    String out = run(0, "--project", dir.toString(), "refactor", "find-usages", file.toString(), "2:8");
    assertTrue(out.endsWith("Box.php:6:10: $b = new Box();\n1 usage\n"), out);
  }

  @Test
  void findUsagesAtTheClassNameOfNewListsTheClassUsagesNotTheInheritedConstructors(@TempDir Path dir) throws Exception {
    Path lib = write(dir, "lib.php", "<?php\nnamespace App;\nclass Item { function __construct($t) {} }\nclass Book extends Item {}\nclass Disc extends Item {}\n");
    Path main = write(dir, "main.php", "<?php\nuse App\\Book;\n$a = new Book(1);\n$b = new \\App\\Disc(2);\nfunction f(Book $x) {}\n");
    String atDeclaration = run(0, "--project", dir.toString(), "refactor", "find-usages", lib.toString(), "4:8");
    String out = run(0, "--project", dir.toString(), "refactor", "find-usages", main.toString(), "3:11");
    assertEquals(atDeclaration, out);
    assertTrue(out.endsWith("main.php:5:12: function f(Book $x) {}\n3 usages\n"), out);
  }

  @Test
  void typeHierarchyShowsSuperclassAndSubclasses(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nclass Base {}\nclass Mid extends Base {}\nclass Leaf extends Mid {}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "hierarchy-type", file.toString(), "3:7");
    int base = out.indexOf("Base");
    int mid = out.indexOf("Mid");
    int leaf = out.indexOf("Leaf");
    assertTrue(base >= 0 && mid > base && leaf > mid, out);
  }

  @Test
  void callHierarchyListsCallers(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nfunction target() {}\nfunction one() { target(); }\nfunction two() { target(); target(); }\n");
    String out = run(0, "--project", dir.toString(), "refactor", "hierarchy-call", file.toString(), "2:10", "callers");
    assertTrue(out.contains("one()"), out);
    assertTrue(out.contains("two()"), out);
    out = run(0, "--project", dir.toString(), "refactor", "hierarchy-call", file.toString(), "3:10", "callees");
    assertTrue(out.startsWith("--- Callees Hierarchy\n") && out.contains("  target()"), out);
  }

  @Test
  void calleeHierarchyListsACallPassedAsAnArgument(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nfunction inner() {}\nfunction outer($x) {}\nfunction caller() { outer(inner()); }\n");
    String out = run(0, "--project", dir.toString(), "refactor", "hierarchy-call", file.toString(), "4:10", "callees");
    assertTrue(out.contains("  outer()") && out.contains("  inner()"), out);
  }

  @Test
  void callHierarchyListsACallThroughParentAsACallerOfTheParentMethod(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nclass Base { function describe() {} }\nclass Rect extends Base { function describe() { parent::describe(); } }\n");
    String out = run(0, "--project", dir.toString(), "refactor", "hierarchy-call", file.toString(), "2:23", "callers");
    assertTrue(out.contains("  Rect.describe()"), out);
  }

  @Test
  void moveInstanceMethodToTheClassOfItsParameter(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nclass Address { public $city; }\nclass User {\n  function label(Address $a) { return $a->city; }\n}\n"
                                    + "$u = new User();\n$addr = new Address();\necho $u->label($addr);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", file.toString(), "4:12");
    String text = Files.readString(file);
    assertTrue(text.contains("return $this->city;"), out + text);
    assertTrue(text.contains("echo $addr->label();"), out + text);
    assertFalse(text.contains("function label(Address $a)"), out + text);
  }

  @Test
  void moveFunctionWritesTheCallbackArrayInSingleQuotes(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nnamespace App\\tools;\nclass Box {}\nfunction twice($x) { return $x * 2; }\narray_map('App\\tools\\twice', [1]);\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", file.toString(), "4:11", "App\\tools\\Box");
    assertTrue(Files.readString(file).contains("array_map(array('\\App\\tools\\Box', 'twice'), [1]);"), out);
  }

  @Test
  void moveInstanceMethodRewritesItsRecursiveCall(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nclass Address { public $city; }\nclass User {\n  public $name;\n"
                                    + "  function label(Address $a, $n) { return $n > 0 ? $this->label($a, $n - 1) : $a->city . $this->name; }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "move", file.toString(), "5:13");
    assertTrue(Files.readString(file).contains("$this->label($user, $n - 1)"), out);
  }

  @Test
  void inlineFunctionNamedInACallbackStringIsAConflictAndKeepsIt(@TempDir Path dir) throws Exception {
    String text = "<?php\nnamespace App;\nfunction half($v) { return $v / 2; }\necho half(8);\narray_map('App\\half', [2]);\n";
    Path file = write(dir, "a.php", text);
    String out = run(1, "--project", dir.toString(), "refactor", "inline", file.toString(), "3:11");
    assertTrue(out.contains("error: conflict: The call 'App\\half' cannot be inlined"), out);
    assertEquals(text, Files.readString(file), out);
  }

  @Test
  void makeStaticPassesTheObjectThatTheMethodHandsToAnotherCall(@TempDir Path dir) throws Exception {
    Path file = write(dir, "a.php", "<?php\nclass Visitor { function visit($b) {} }\nclass Node {\n  function accept(Visitor $v) { $v->visit($this); }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "PhpMakeStaticAction", file.toString(), "4:13");
    assertTrue(Files.readString(file).contains("$v->visit($instance);"), out);
  }

  @Test
  void extractClassAndChangeSignatureReachNestedCallsAndAbstractClassConstructors(@TempDir Path dir) throws Exception {
    Path shop = write(dir, "Shop.php", "<?php\nclass Shop {\n  public function f($x) { return $x; }\n  public function g() { return $this->f($this->f(1)); }\n}\n");
    String out = run(0, "--project", dir.toString(), "refactor", "PhpExtractClassAction", shop.toString(), "3:19", "X", dir.toString(), "Part");
    assertTrue(Files.readString(shop).contains("return $this->part->f($this->part->f(1));"), out);
    Path base = write(dir, "Base.php", "<?php\nabstract class Base {\n  function __construct($a) {}\n}\n");
    out = run(0, "--project", dir.toString(), "refactor", "change-signature", base.toString(), "3:13", "__construct", "", "parameters=$a, $b::2");
    assertTrue(Files.readString(base).contains("$this->b = $b;"), out);
  }
}
