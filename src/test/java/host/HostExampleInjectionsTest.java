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

/** The injections command: the registered multi-host injectors run over a file's hosts. */
class HostExampleInjectionsTest {
  /**
   * Runs the host in this JVM and returns its output, checking the exit code with that output as
   * the message.
   */
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void bladePhpBlockIsInjectedAsPhp(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("v.blade.php");
    Files.writeString(file, "<div>{{ $x }}</div>\n@php\n$a = 1;\n@endphp\n");
    String output = run(0, "--project", dir.toString(), "injections", file.toString());
    // 2:5 is right after @php. The block is wrapped in '<?php ' and '; ?>' so it parses as PHP.
    assertTrue(output.contains("2:5 '<?php ' + '\n$a = 1;\n' + '; ?>'"), output);
    // Only the @php block counts; the {{ $x }} echo adds no injection here.
    assertTrue(output.contains("1 injection(s)"), output);
  }

  @Test
  void missingFileIsReported(@TempDir Path dir) {
    // An unreadable file gives exit code 1, not the usage code 2.
    String output = run(1, "--project", dir.toString(), "injections", dir.resolve("none.blade.php").toString());
    assertTrue(output.contains("cannot open"), output);
  }

  @Test
  void usageWithoutFile() {
    assertTrue(run(2, "injections").contains("usage: injections FILE"));
  }
}
