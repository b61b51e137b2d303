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

/** The PHP test and framework commands behind the edition check: new-test and run-config. */
class HostExampleFrameworksTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void newTestIsWrittenAsTheDialogIsAnswered(@TempDir Path dir) throws Exception {
    Path calc = Files.writeString(Files.createDirectory(dir.resolve("src")).resolve("Calc.php"), """
      <?php
      namespace App;

      class Calc {
          public function add($a, $b) { return $a + $b; }
          public function sub($a, $b) { return $a - $b; }
      }
      """);
    String output = run(0, "--project", dir.toString(), "new-test", calc.toString(), "5:22", "Namespace=App\\Tests", "sub=true");
    assertTrue(output.contains("src/CalcTest.php:\n<?php\n\nnamespace App\\Tests {\n\nuse PHPUnit\\Framework\\TestCase;\n\nclass CalcTest extends TestCase\n"), output);
    assertTrue(output.contains("public function testSub()") && output.contains("public function testAdd()"), output);
  }

  @Test
  void rectorRunsTheSelectionWithTheNearestConfig(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("rector.php"), "<?php\nreturn static function (Rector\\Config\\RectorConfig $config): void {};\n");
    Path src = Files.createDirectory(dir.resolve("src"));
    Files.writeString(src.resolve("A.php"), "<?php class A {}\n");
    String output = run(0, "--project", dir.toString(), "run-config", src.toString());
    assertTrue(output.startsWith("src ("), output);
    assertTrue(output.contains("<option value=\"" + src + "\" />"), output);
    assertTrue(output.contains("<option name=\"rectorConfigPath\" value=\"" + dir.resolve("rector.php") + "\" />"), output);
  }
}
