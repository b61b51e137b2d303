package com.jetbrains.php.lang.intentions.commaSeparated;

import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The platform's split/join intentions on PHP lists, through PhpSplitJoinContext, run by the host example. */
class PhpSplitJoinContextTest {
  /**
   * Applies the named intention at lineCol, requires exit code 0 and returns the output.
   */
  private static String intention(Path dir, Path file, String lineCol, String name) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", dir.toString(), "intention", file.toString(), lineCol, name},
                               new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, out);
    return out;
  }

  @Test
  void parametersAreSplitAndJoinedAndATrailingCommaGetsItsOwnLine(@TempDir Path dir) throws Exception {
    // 3:13 is inside $a, in the parameter list.
    String text = "<?php\n\nfunction f($a, $b, $c)\n{\n    return [1, 2, 3,];\n}\n";
    // Splitting adds no trailing comma. The closing parenthesis stays after $c.
    String split = "<?php\n\nfunction f(\n    $a,\n    $b,\n    $c)\n{\n    return [1, 2, 3,];\n}\n";
    Path file = Files.writeString(dir.resolve("list.php"), text);
    assertTrue(intention(dir, file, "3:13", "Put each value on its own line").contains(split));
    // With a trailing comma, the closing bracket moves to its own line.
    assertTrue(intention(dir, file, "5:14", "Put each value on its own line")
                 .contains("    return [\n        1,\n        2,\n        3,\n    ];\n"));
    // The split form is written back, so joining it must give the original text again.
    Files.writeString(file, split);
    assertTrue(intention(dir, file, "4:6", "Put the values on one line").contains(text));
  }
}
