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

/** The inspect command on correct PHP in a project at language level 8.1: the types that the inspections read. */
class HostExamplePhpTypesTest {
  private static String inspect(Path dir, String name, String text) throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/php.xml"), "<project version=\"4\">\n"
                                                    + "  <component name=\"PhpProjectSharedConfiguration\" php_language_level=\"8.1\"/>\n</project>\n");
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    HostExample.run(new String[]{"--project", dir.toString(), "inspect", file.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return bytes.toString(StandardCharsets.UTF_8);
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
    assertEquals(1, output.split("\\[PhpToStringImplementationInspection]", -1).length - 1, output);
    assertFalse(output.contains("in \n"), output);
  }
}
