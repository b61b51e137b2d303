package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class HostExamplePhpUnitTest {
  /**
   * The exit code must equal expectedCode; the output is the failure message.
   */
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  /**
   * A tool counts only when a file of that name in a PATH folder is executable; with no PATH the
   * loop sees one empty entry.
   */
  private static boolean onPath(String name) {
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (new File(folder, name).canExecute()) return true;
    }
    return false;
  }

  /**
   * testBody goes inside the CalcTest class body and must be complete methods; the class is closed
   * after it.
   */
  private static Path project(Path dir, String testBody) throws Exception {
    Files.createDirectories(dir.resolve("src"));
    Files.createDirectories(dir.resolve("tests"));
    Files.writeString(dir.resolve("src/Calc.php"), """
      <?php
      class Calc
      {
          public function add(int $a, int $b): int
          {
              return $a + $b;
          }

          public function div(int $a, int $b): float
          {
              if ($b === 0) {
                  throw new InvalidArgumentException('division by zero');
              }
              return $a / $b;
          }
      }
      """);
    Files.writeString(dir.resolve("tests/CalcTest.php"), """
      <?php
      use PHPUnit\\Framework\\TestCase;

      require_once __DIR__ . '/../src/Calc.php';

      class CalcTest extends TestCase
      {
      """ + testBody + "}\n");
    return dir;
  }

  @Test
  void testTreeShowsEachOutcome(@TempDir Path dir) throws Exception {
    // Without php and phpunit the test is skipped rather than failed.
    assumeTrue(onPath("php") && onPath("phpunit"), "php-cli or phpunit is not installed");
    project(dir, """
          public function testAdd(): void { $this->assertSame(5, (new Calc())->add(2, 3)); }
          public function testAddWrong(): void { $this->assertSame(6, (new Calc())->add(2, 3)); }
          public function testSkipped(): void { $this->markTestSkipped('not yet'); }
      """);
    // Exit code 1 because testAddWrong fails.
    String output = run(1, "--project", dir.toString(), "phpunit", dir.resolve("tests").toString());
    // Classes are indented two spaces in the tree and tests four, each with its outcome in
    // brackets.
    assertTrue(output.contains("  CalcTest\n    testAdd [passed]\n    testAddWrong [FAILED]\n"), output);
    assertTrue(output.contains("Failed asserting that 5 is identical to 6."), output);
    // A skipped test shows as ignored, with its reason on the next line at eight spaces.
    assertTrue(output.contains("    testSkipped [ignored]\n        not yet"), output);
    assertTrue(output.contains("1 passed, 1 failed, 1 ignored (exit code 1)"), output);
  }

  @Test
  void passingSuiteExitsWithZero(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("php") && onPath("phpunit"), "php-cli or phpunit is not installed");
    project(dir, "    public function testAdd(): void { $this->assertSame(5, (new Calc())->add(2, 3)); }\n");
    String output = run(0, "--project", dir.toString(), "phpunit", dir.resolve("tests").toString());
    assertTrue(output.contains("1 passed, 0 failed, 0 ignored (exit code 0)"), output);
  }

  @Test
  void coverageRunPrintsEachFile(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("php") && onPath("phpunit"), "php-cli or phpunit is not installed");
    // php -m lists the loaded modules; the coverage run is only tried where Xdebug is one of them.
    Process modules = new ProcessBuilder("php", "-m").start();
    assumeTrue(new String(modules.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("xdebug"), "Xdebug is not installed");
    project(dir, "    public function testAdd(): void { $this->assertSame(5, (new Calc())->add(2, 3)); }\n");
    Files.writeString(dir.resolve("phpunit.xml"), """
      <?xml version="1.0" encoding="UTF-8"?>
      <phpunit>
        <testsuites><testsuite name="unit"><directory>tests</directory></testsuite></testsuites>
        <coverage><include><directory suffix=".php">src</directory></include></coverage>
      </phpunit>
      """);
    // With --coverage the argument is the phpunit.xml, whose suite name "unit" heads the tree.
    String output = run(0, "--project", dir.toString(), "phpunit", "--coverage", dir.resolve("phpunit.xml").toString());
    assertTrue(output.contains("unit\n  CalcTest\n    testAdd [passed]"), output);
    // Files are printed by their real path, so the expected path is resolved the same way.
    String calc = dir.resolve("src/Calc.php").toRealPath().toString();
    // Only add() runs, so div's lines count as not covered.
    assertTrue(output.contains(calc + ": 33% lines covered"), output);
    // A folder's line ends in "/" and gives the same share as its single file.
    assertTrue(output.contains(dir.resolve("src").toRealPath() + "/: 33% lines covered"), output);
  }

  @Test
  void missingTestFolderIsReported(@TempDir Path dir) {
    assumeTrue(onPath("php") && onPath("phpunit"), "php-cli or phpunit is not installed");
    // The folder "nothing" is never created.
    String output = run(1, "--project", dir.toString(), "phpunit", dir.resolve("nothing").toString());
    assertTrue(output.contains("no such file or folder"), output);
  }

  @Test
  void commandLineToolStopsAtTheLicenceCheck(@TempDir Path dir) throws Exception {
    // The tool description needs no php or phpunit, so this test has no assumption; the run stops
    // with exit code 1.
    Path tool = Files.writeString(dir.resolve("Greeter.xml"), """
      <framework name="Greeter" invoke="php greet.php" alias="g" enabled="true" version="2">
        <command><name>hello</name><params>who</params><help>Greets someone</help></command>
      </framework>
      """);
    String output = run(1, "--project", dir.toString(), "tool", tool.toString(), "hello", "World");
    assertTrue(output.contains("stopped at the licence check"), output);
  }
}
