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

/** Handlers and quick fixes that nothing reached before: the go-to-declaration handlers and the missing doc comment fix. */
class HostExampleJoinedHandlersTest {
  /**
   * Runs the command with output captured as UTF-8 and checks the exit code, passing the whole
   * output as the failure message so a wrong code shows what was printed.
   */
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void inheritDocLeadsToTheDocumentedParentMethod(@TempDir Path dir) throws Exception {
    String text = "<?php\nclass Shape {\n  /** The area. */\n  public function area(): float { return 0.0; }\n}\n" +
                  "class Square extends Shape {\n  /** {@inheritDoc} */\n  public function area(): float { return 4.0; }\n}\n";
    Path file = Files.writeString(dir.resolve("a.php"), text);
    String output = run(0, "--project", dir.toString(), "goto", file.toString(), String.valueOf(text.indexOf("@inheritDoc") + 1));
    assertTrue(output.startsWith("a.php:4:3: public function area(): float { return 0.0; }"), output);
  }

  @Test
  void missingDocCommentIsGenerated(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("a.php"), "<?php\nclass Box {\n  public function size(int $n): int { return $n; }\n}\n");
    String output = run(0, "--project", dir.toString(), "fix", "--enable", "PhpMissingDocCommentInspection", file.toString(), "2:7", "Generate a PHPDoc comment");
    assertTrue(output.startsWith("<?php\n/**\n *\n */\nclass Box {\n"), output);
  }
}
