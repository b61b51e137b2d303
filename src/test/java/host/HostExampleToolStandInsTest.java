package host;

import org.junit.jupiter.api.BeforeEach;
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

/** Behat, Codeception, phpspec, PHP CS Fixer and Rector (their stand-ins in stubs/bin) and Phing targets, run as the IDE runs them. */
class HostExampleToolStandInsTest {
  /**
   * A fresh folder per test serves as the project every command runs on.
   */
  @TempDir Path dir;

  private String run(int expectedCode, String... args) {
    String[] all = new String[args.length + 2];
    all[0] = "--project";
    all[1] = dir.toString();
    System.arraycopy(args, 0, all, 2, args.length);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(all, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  private Path write(String path, String text) throws Exception {
    Path file = dir.resolve(path);
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }

  /**
   * A missing PATH variable counts as empty.
   */
  private static boolean onPath(String name) {
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (new File(folder, name).canExecute()) return true;
    }
    return false;
  }

  @BeforeEach
  void needsPhp() {
    // Without php every test here is skipped rather than failed.
    assumeTrue(onPath("php"), "php-cli is not installed");
  }

  @Test
  void behatRunsEachScenarioThroughTheAnnotatedSteps() throws Exception {
    write("features/bootstrap/FeatureContext.php", """
      <?php
      class FeatureContext implements Behat\\Behat\\Context\\Context
      {
          private int $apples = 0;

          /** @Given I have :count apples */
          public function have($count) { $this->apples = (int)$count; }

          /** @When /^I eat (\\d+) apples?$/ */
          public function eat($count) { $this->apples -= (int)$count; }

          /** @Then I should have :count apples left */
          public function left($count)
          {
              if ($this->apples !== (int)$count) throw new Exception("there are $this->apples");
          }
      }
      """);
    write("features/apples.feature", """
      Feature: Eating apples
        Background:
          Given I have 5 apples

        Scenario: Eat one
          When I eat 1 apple
          Then I should have 4 apples left

        Scenario: Eat two
          When I eat 2 apples
          Then I should have 4 apples left
      """);
    // The Background runs before each scenario, so both start with 5 apples. Eating 2 leaves 3,
    // which makes the second scenario fail and gives exit code 1. The tool path resolves against
    // the current working folder, not the project.
    String output = run(1, "behat", dir.resolve("features").toString(), "stubs/bin/behat");  // a tool path from the current folder
    assertTrue(output.contains("Eating apples\n  Eat one [passed]\n  Eat two [FAILED]\n      Then I should have 4 apples left: there are 3\n"), output);
    assertTrue(output.contains("1 passed, 1 failed, 0 ignored (exit code 1)"), output);
    // With no behat.yml the run stops before any scenario, and the exit code is 1.
    output = run(1, "behat", dir.resolve("behat.yml").toString());
    assertTrue(output.contains("cannot run behat") && output.contains("Configuration file is not"), output);
  }

  @Test
  void codeceptionRunsTheUnitTestsOfItsSuites() throws Exception {
    write("codeception.yml", "paths:\n    tests: tests\n");
    write("tests/unit.suite.yml", "actor: UnitTester\n");
    write("tests/unit/CalcTest.php", """
      <?php
      class CalcTest extends \\Codeception\\Test\\Unit
      {
          public function testAdd() { $this->assertSame(5, 2 + 3); }
          public function testAddWrong() { $this->assertSame(6, 2 + 3); }
      }
      """);
    // One failing test is enough to make the exit code 1.
    String output = run(1, "codeception", dir.resolve("codeception.yml").toString());
    assertTrue(output.contains("unit\n  CalcTest\n    testAdd [passed]\n    testAddWrong [FAILED]\n        Failed asserting that 5 is identical to 6.\n"), output);
    assertTrue(output.contains("1 passed, 1 failed, 0 ignored (exit code 1)"), output);
  }

  @Test
  void codeceptionOnAFolderOutsideTheProjectNamesTheWorkingDirectory(@TempDir Path outside) throws Exception {
    // The message names the project folder as the working directory.
    String output = run(1, "codeception", outside.toString());
    assertTrue(output.contains("The directory is not in the working directory " + dir), output);
  }

  @Test
  void phpspecRunsEachExampleOfTheSpecs() throws Exception {
    write("src/Acme/Calc.php", "<?php\nnamespace Acme;\nclass Calc { public function add($a, $b) { return $a + $b; } }\n");
    write("spec/Acme/CalcSpec.php", """
      <?php
      namespace spec\\Acme;

      class CalcSpec extends \\PhpSpec\\ObjectBehavior
      {
          function it_adds() { $this->add(2, 3)->shouldReturn(5); }
          function it_adds_wrongly() { $this->add(2, 3)->shouldReturn(6); }
      }
      """);
    String output = run(1, "phpspec", dir.resolve("spec").toString());
    assertTrue(output.contains("Acme\\Calc\n  it adds [passed]\n  it adds wrongly [FAILED]\n      expected 6, but got 5.\n"), output);
    assertTrue(output.contains("1 passed, 1 failed, 0 ignored (exit code 1)"), output);
  }

  @Test
  void phpCsFixerProblemsAreReportedAndItsQuickFixRewritesTheFile() throws Exception {
    String fixer = new File("stubs/bin/php-cs-fixer").getAbsolutePath();
    Path clean = write("Clean.php", "<?php\n\nclass Clean\n{\n}\n");
    // A file with no problems gives exit code 0.
    assertTrue(run(0, "quality", "php-cs-fixer", clean.toString(), fixer).contains("0 problem(s)"));
    Path file = write("Greeter.php", "<?php\n\nclass Greeter {\n    public function hello()  \n    {\n    }\n}\n");
    // Problems found without --fix give exit code 1.
    assertTrue(run(1, "quality", "php-cs-fixer", file.toString(), "stubs/bin/php-cs-fixer").contains("2 problem(s)"));  // a path from the current folder
    String output = run(0, "quality", "php-cs-fixer", file.toString(), fixer, "--fix");
    assertTrue(output.contains(file + ":3:1: PHP CS Fixer: no_trailing_whitespace, braces\n" + file + ":4:1: PHP CS Fixer: no_trailing_whitespace, braces\n"), output);
    assertTrue(output.endsWith("<?php\n\nclass Greeter\n{\n    public function hello()\n    {\n    }\n}\n"), output);
    // An empty tool path gives exit code 3.
    assertEquals(3, HostExample.run(new String[]{"--project", dir.toString(), "quality", "php-cs-fixer", file.toString(), ""}, new PrintStream(new ByteArrayOutputStream())));
    Path crlf = write("Pot.php", "class Pot {   \r\n    public function boil() {\r\n        return 100;  \r\n    }\r\n}\r\n");  // CRLF kept
    run(0, "quality", "php-cs-fixer", crlf.toString(), fixer, "--fix");
    // The fix keeps CRLF line endings and changes only the lines the tool changed.
    assertEquals("class Pot\r\n{\r\n    public function boil() {\r\n        return 100;\r\n    }\r\n}\r\n", Files.readString(crlf));
  }

  @Test
  void rectorChangesAreListedAndApplied() throws Exception {
    Files.createDirectories(dir.resolve("vendor/bin"));
    Files.createSymbolicLink(dir.resolve("vendor/bin/rector"), Path.of("stubs/bin/rector").toAbsolutePath());
    write("src/A.php", "<?php\n$x = array(1, array(2));\n");
    write("src/B.php", "<?php\n$y = [1];\n");
    // Before rector.php exists the run fails with exit code 1.
    assertTrue(run(1, "rector", dir.resolve("src").toString()).contains("File \"rector.php\" was not found"));
    write("rector.php", """
      <?php
      return static function (Rector\\Config\\RectorConfig $config): void {
          $config->rule(Rector\\Php54\\Rector\\Array_\\LongArrayToShortArrayRector::class);
      };
      """);
    // A path that does not exist fails with exit code 1 as well.
    assertTrue(run(1, "rector", dir.resolve("gone").toString()).contains("does not match any files or directories"));
    String output = run(0, "rector", dir.resolve("src").toString());
    // B.php already uses short arrays, so A.php is the only change.
    assertTrue(output.contains("1 change(s)\n  src/A.php\napplied src/A.php:\n<?php\n$x = [1, [2]];\n"), output);
    write("src/A.php", "<?php\r\n$x = array(1, array(2));\r\n");  // CRLF lines matched and kept
    run(0, "rector", dir.resolve("src").toString());
    assertEquals("<?php\r\n$x = [1, [2]];\r\n", Files.readString(dir.resolve("src/A.php")));
  }

  @Test
  void rectorJoiningTheLinesOfAnArrayAppliesTheChangeAsMade() throws Exception {
    Files.createDirectories(dir.resolve("vendor/bin"));
    Files.createSymbolicLink(dir.resolve("vendor/bin/rector"), Path.of("stubs/bin/rector").toAbsolutePath());
    write("rector.php", "<?php\nreturn static fn(Rector\\Config\\RectorConfig $c) => $c->rule(Rector\\Php54\\Rector\\Array_\\LongArrayToShortArrayRector::class);\n");
    write("src/allman.php", "<?php\n$x = array\n(\n    1,\n    2\n);\necho count($x), \"\\n\";\n");
    assertTrue(run(0, "rector", dir.resolve("src").toString()).contains("1 change(s)"));
    // The "(" on its own line is joined into "[", exactly as the tool made it.
    assertEquals("<?php\n$x = [\n    1,\n    2\n];\necho count($x), \"\\n\";\n", Files.readString(dir.resolve("src/allman.php")));
  }

  @Test
  void rectorChangeWhoseFileChangedSinceTheDryRunIsNotApplied() throws Exception {
    // vendor/bin/rector: the stand-in, then the file changes on disk, so the dry run's diff no longer fits it
    write("vendor/bin/rector", "<?php\nregister_shutdown_function(fn() => file_put_contents('src/A.php', \"<?php\\n\\$x = array(3);\\n\"));\n"
      + "require '" + Path.of("stubs/bin/rector").toAbsolutePath() + "';\n");
    write("rector.php", "<?php\nreturn static fn(Rector\\Config\\RectorConfig $c) => $c->rule(Rector\\Php54\\Rector\\Array_\\LongArrayToShortArrayRector::class);\n");
    write("src/A.php", "<?php\n$x = array(1, array(2));\n");
    // The shutdown hook rewrites A.php after the dry run, so the patch no longer fits. The file
    // keeps what the hook wrote.
    String output = run(1, "rector", dir.resolve("src").toString());
    assertTrue(output.contains("1 change(s)\n  src/A.php\nnot applied src/A.php\nerror: Apply Patch: Failed to apply the patch to src/A.php\n"), output);
    assertEquals("<?php\n$x = array(3);\n", Files.readString(dir.resolve("src/A.php")));
  }

  @Test
  void phingTargetRunsWithItsOutputAndExitCode() throws Exception {
    // This test also needs phing on PATH, besides php.
    assumeTrue(onPath("phing"), "phing is not installed");
    Path build = write("build.xml", """
      <project name="app" default="hello">
        <target name="hello"><echo message="Hello from ${phing.project.name}"/></target>
        <target name="broken"><fail message="broken on purpose"/></target>
      </project>
      """);
    String output = run(0, "phing", build.toString(), "hello");
    assertTrue(output.contains("[echo] Hello from app") && output.contains("BUILD FINISHED") && output.contains("with exit code 0"), output);
    output = run(1, "phing", build.toString(), "broken");
    assertTrue(output.contains("broken on purpose") && output.contains("with exit code 1"), output);
  }
}
