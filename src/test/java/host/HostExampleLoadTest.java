package host;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Smoke test that instantiates every registered class through the "load" command without a
 * project.
 */
class HostExampleLoadTest {
  @Test
  void loadCreatesEveryRegisteredClass() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"load"}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    // Both checks are needed: a per-class failure is printed as FAILED, and the exit code alone is
    // not relied on to catch it.
    assertFalse(output.contains("FAILED"), output);
    assertEquals(0, code, output);
  }
}
