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

/** node-debug: Node.js started by the registered debug runner with the inspector on loopback, stopped at line breakpoints. */
class HostExampleNodeDebugTest {
  /**
   * Looks only for a file named exactly "node" on PATH, so a folder holding only node.exe does not
   * count. Without a match the tests are skipped, not failed.
   */
  private static boolean nodeOnPath() {
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (new File(folder, "node").canExecute()) return true;
    }
    return false;
  }

  @Test
  void stopsAtBreakpointsPrintsVariablesAndEvaluates(@TempDir Path dir) throws Exception {
    assumeTrue(nodeOnPath(), "node is not installed");
    Path script = Files.writeString(dir.resolve("app.js"), """
      function total(items) {
        let sum = 0;
        for (const item of items) {
          sum += item.price * item.count;
        }
        return sum;
      }
      const cart = [{price: 3, count: 2}, {price: 5, count: 1}];
      console.log('total ' + total(cart));
      console.log('obj', {a: 1});
      """);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", dir.toString(), "node-debug", script.toString(), "--break", "6", "--eval", "sum * 2",
      "--eval", "items.length", "--eval", "nope.x"}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    assertTrue(output.contains("stopped at app.js:6"), output);
    assertTrue(output.contains("  frame 0: total app.js:6"), output);
    assertTrue(output.contains("    sum = 11 (number)"), output);
    assertTrue(output.contains("  eval sum * 2 = 22 (number)"), output);
    assertTrue(output.contains("  eval items.length = 2 (number)"), output);
    assertTrue(output.contains("  eval nope.x = error: ReferenceError: nope is not defined"), output);
    // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the
    // occurrences. The line must appear exactly once, never duplicated.
    assertEquals(1, output.split("console: total 11\n", -1).length - 1, output);
    // The object has to be printed formatted as { a: 1 }, not reduced to its type name.
    assertTrue(output.contains("console: obj { a: 1 }\n") && !output.contains("obj Object"), output);
    assertTrue(output.endsWith("session ended\n"), output);
  }

  @Test
  void nodesOwnErrorAfterTheDebuggerLeftIsShown(@TempDir Path dir) throws Exception {
    assumeTrue(nodeOnPath(), "node is not installed");
    // The require fails inside Node after the debugger has detached. The run still exits 0, and
    // Node's own error must reach the console output.
    Path script = Files.writeString(dir.resolve("missing.js"), "require('./absent');\n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", dir.toString(), "node-debug", script.toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    assertTrue(output.contains("console: Error: Cannot find module './absent'\n"), output);
  }
}
